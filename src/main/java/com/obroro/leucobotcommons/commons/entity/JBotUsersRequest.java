/*
 * A guest's service request: who asked, which JRequestService it concerns, the message, request
 * and completion times as Long values, a numeric status and any cart lines. distributionList has a
 * getter and no setter, so it is only filled reflectively, for example by JDatabase.read.
 */
package com.obroro.leucobotcommons.commons.entity;

import java.util.List;

/**
 * Solicitação de serviço feita por um usuário do bot.
 */
public class JBotUsersRequest {

	private String id;
	private JBotUser botUser;
	private JRequestService requestService;
	private String message;
	private Long requestDate;
	private Long requestDateDone;
	/**
	 * Holds numbers of the kind ERequestStatus.getValue() returns, where PENDING is 1.
	 */
	private Long status;
	private String distributionList;
	/**
	 * Has no initializer, so it stays null until set or read; callers cannot assume an empty list.
	 */
	private List<JCartItens> cartItens;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JBotUser getBotUser() {
		return botUser;
	}

	public void setBotUser(JBotUser botUser) {
		this.botUser = botUser;
	}

	public JRequestService getRequestService() {
		return requestService;
	}

	public void setRequestService(JRequestService requestService) {
		this.requestService = requestService;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Long requestDate) {
		this.requestDate = requestDate;
	}

	public Long getRequestDateDone() {
		return requestDateDone;
	}

	public void setRequestDateDone(Long requestDateDone) {
		this.requestDateDone = requestDateDone;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public String getDistributionList() {
		return distributionList;
	}

	public List<JCartItens> getCartItens() {
		return cartItens;
	}

	public void setCartItens(List<JCartItens> cartItens) {
		this.cartItens = cartItens;
	}
}
