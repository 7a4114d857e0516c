/*
 * One chat message tied to a service request, with its text, a Long timestamp and a numeric type.
 * The author is kept in one of two fields, botUser for a bot contact or systemUser for a staff
 * user. Nothing in this class enforces that exactly one of the two is set.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Mensagem do chat de uma solicitação, escrita por um hóspede (botUser) ou por um usuário do sistema (systemUser).
 */
public class JBotMessage {

	/**
	 * The id is a String, unlike the Long ids of the catalog entities.
	 */
	private String id;
	private JBotUsersRequest botUsersRequest;
	private JBotUser botUser;
	private JUser systemUser;
	private String message;
	private Long dateTime;
	/**
	 * Holds numbers of the kind EMessageType.getValue() returns, where MESSAGE is 1.
	 */
	private Long messageType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JBotUsersRequest getBotUsersRequest() {
		return botUsersRequest;
	}

	public void setBotUsersRequest(JBotUsersRequest botUsersRequest) {
		this.botUsersRequest = botUsersRequest;
	}

	public JBotUser getBotUser() {
		return botUser;
	}

	public void setBotUser(JBotUser botUser) {
		this.botUser = botUser;
	}

	public JUser getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(JUser systemUser) {
		this.systemUser = systemUser;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Long getDateTime() {
		return dateTime;
	}

	public void setDateTime(Long dateTime) {
		this.dateTime = dateTime;
	}

	public Long getMessageType() {
		return messageType;
	}

	public void setMessageType(Long messageType) {
		this.messageType = messageType;
	}
}
