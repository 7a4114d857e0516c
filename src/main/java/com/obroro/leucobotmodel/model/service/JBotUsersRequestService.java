/*
 * Reads and saves service requests in bot_users_request together with their cart items. readById
 * gets the request with its service's id and name, then swaps the bare bot user for a full read
 * from the bot-user service, authorization included. create assigns a UUID when the id is null,
 * and create and update both go through one MERGE keyed on id.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JBotUsersRequest;
import com.obroro.leucobotcommons.commons.entity.JCartItens;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.JServiceLocator;

import java.util.UUID;

/**
 * Solicitações de serviço, com os itens do carrinho. Uma solicitação nova recebe um id gerado.
 */
public class JBotUsersRequestService {

	public JBotUsersRequest readById(String id) throws Exception {
		JBotUsersRequest request = JDatabase.readOne(JBotUsersRequest.class, "SELECT r.*, r.botUserId AS \"botUser.id\", "
				+ "s.id AS \"requestService.id\", s.name AS \"requestService.name\" FROM bot_users_request r "
				+ "LEFT JOIN request_service s ON s.id = r.requestServiceId WHERE r.id = ?", id);
		// A request with no bot user, such as one sent to a distribution list, skips the second
		// read.
		if (request != null && request.getBotUser() != null) {
			request.setBotUser(JServiceLocator.getBotUserService().readById(request.getBotUser().getId()));
		}
		return request;
	}

	public void create(JBotUsersRequest request) throws Exception {
		if (request.getId() == null) {
			request.setId(UUID.randomUUID().toString());
		}
		save(request);
	}

	public void update(JBotUsersRequest request) throws Exception {
		save(request);
	}

	private void save(JBotUsersRequest request) throws Exception {
		// getRequestService() must not be null, since its id is read without a check, while a null
		// bot user is stored as null.
		JDatabase.execute("MERGE INTO bot_users_request (id, botUserId, requestServiceId, message, requestDate, requestDateDone, "
				+ "status, distributionList) KEY (id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", request.getId(),
				request.getBotUser() == null ? null : request.getBotUser().getId(), request.getRequestService().getId(),
				request.getMessage(), request.getRequestDate(), request.getRequestDateDone(), request.getStatus(),
				request.getDistributionList());
		// A null cart list leaves stored items untouched; any other list replaces them all,
		// deleting the request's rows and inserting each item again, so an empty list clears the
		// cart.
		if (request.getCartItens() != null) {
			JDatabase.execute("DELETE FROM cart_item WHERE requestId = ?", request.getId());
			for (JCartItens cartItem : request.getCartItens()) {
				JDatabase.execute("INSERT INTO cart_item (requestId, itemId, quantity, isBorrow) VALUES (?, ?, ?, ?)", request.getId(),
						cartItem.getItem().getId(), cartItem.getQuantity(), cartItem.getIsBorrow());
			}
		}
	}
}
