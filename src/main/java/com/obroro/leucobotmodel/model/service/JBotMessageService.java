/*
 * Stores, reads and deletes chat messages in bot_message, and sends the push notification for a
 * new one. readById labels the three foreign-key columns as the ids of the nested request, bot
 * user and system user, and create writes back only those ids. deserialize builds a message from
 * JSON with Gson.
 */
package com.obroro.leucobotmodel.model.service;

import com.google.gson.Gson;
import com.obroro.leucobotapi.util.JBotFirebaseUtil;
import com.obroro.leucobotapi.util.JRequestUtils;
import com.obroro.leucobotcommons.commons.entity.JBotMessage;
import com.obroro.leucobotmodel.model.JDatabase;

import java.util.UUID;

/**
 * Mensagens do chat das solicitações. Uma mensagem nova recebe um id gerado.
 */
public class JBotMessageService {

	public JBotMessage deserialize(String json) throws Exception {
		return new Gson().fromJson(json, JBotMessage.class);
	}

	public JBotMessage readById(String id) throws Exception {
		return JDatabase.readOne(JBotMessage.class, "SELECT m.*, m.botUsersRequestId AS \"botUsersRequest.id\", "
				+ "m.botUserId AS \"botUser.id\", m.systemUserId AS \"systemUser.id\" FROM bot_message m WHERE m.id = ?", id);
	}

	public void create(JBotMessage message) throws Exception {
		// An id set by the caller is kept; only a null id gets a random UUID, and the object
		// carries that id after the call.
		if (message.getId() == null) {
			message.setId(UUID.randomUUID().toString());
		}
		// The request, bot user and system user are each written as their id, or null when the
		// object is missing.
		JDatabase.execute("INSERT INTO bot_message (id, botUsersRequestId, botUserId, systemUserId, message, dateTime, messageType) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?)", message.getId(),
				message.getBotUsersRequest() == null ? null : message.getBotUsersRequest().getId(),
				message.getBotUser() == null ? null : message.getBotUser().getId(),
				message.getSystemUser() == null ? null : message.getSystemUser().getId(), message.getMessage(),
				message.getDateTime(), message.getMessageType());
	}

	public void delete(String id) throws Exception {
		JDatabase.execute("DELETE FROM bot_message WHERE id = ?", id);
	}

	/**
	 * Sends the "new message" push notification to each of the comma-separated tokens.
	 */
	public void sendNotification(String tokens) throws Exception {
		// Tokens are split on every comma with no trimming: "a,b" gives two tokens, while "a, b"
		// gives "a" and " b"; a null string throws.
		JBotFirebaseUtil.getInstance().sendPushNotification(tokens.split(","), "Nova mensagem recebida",
				"Você recebeu uma nova mensagem no chat", JRequestUtils.getURL() + "/chat",
				JRequestUtils.getURL() + "/res/img/d/notify.png");
	}
}
