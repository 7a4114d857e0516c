/*
 * Holds the bot's settings as read-only fields: the log level, the Guest Center integration switch
 * and connection, the server host, bot credentials and redirect block, the default checkout time,
 * and the checkin and checkout message status, time and per-language texts. No field has a setter,
 * so an instance is filled reflectively.
 */
package com.obroro.leucobotcommons.commons.property;

/**
 * Todas as propriedades do bot, lidas da tabela de propriedades: cada linha preenche o campo de mesmo nome.
 */
public class JProperties {

	/**
	 * Kept as text. ELogLevel.valueOf accepts only DEBUG, INFO, WARN or ERROR in that exact case
	 * and throws IllegalArgumentException for anything else.
	 */
	private String logLevel;
	/**
	 * Boolean wrapper: an unset value is null, and unboxing it in a condition throws
	 * NullPointerException.
	 */
	private Boolean guestCenterIntegration;
	private Boolean guestCenterConnectionSecure;
	private String guestCenterHost;
	private String serverHost;
	private String botId;
	private String botToken;
	private String botRedirectBlockId;
	/**
	 * Stored as text; nothing here checks its format.
	 */
	private String defaultCheckoutTime;
	/**
	 * The status fields are Strings, not Booleans, so the code that reads them decides what counts
	 * as on.
	 */
	private String checkinMessageStatus;
	private String checkoutMessageStatus;
	private String checkoutSurveyStatus;
	private String checkinMessageTime;
	private String checkinMessagePortuguese;
	private String checkinMessageEnglish;
	private String checkinMessageSpanish;
	private String checkoutMessagePortuguese;
	private String checkoutMessageEnglish;
	private String checkoutMessageSpanish;

	public String getLogLevel() {
		return logLevel;
	}

	public Boolean getGuestCenterIntegration() {
		return guestCenterIntegration;
	}

	public Boolean getGuestCenterConnectionSecure() {
		return guestCenterConnectionSecure;
	}

	public String getGuestCenterHost() {
		return guestCenterHost;
	}

	public String getServerHost() {
		return serverHost;
	}

	public String getBotId() {
		return botId;
	}

	public String getBotToken() {
		return botToken;
	}

	public String getBotRedirectBlockId() {
		return botRedirectBlockId;
	}

	public String getDefaultCheckoutTime() {
		return defaultCheckoutTime;
	}

	public String getCheckinMessageStatus() {
		return checkinMessageStatus;
	}

	public String getCheckoutMessageStatus() {
		return checkoutMessageStatus;
	}

	public String getCheckoutSurveyStatus() {
		return checkoutSurveyStatus;
	}

	public String getCheckinMessageTime() {
		return checkinMessageTime;
	}

	public String getCheckinMessagePortuguese() {
		return checkinMessagePortuguese;
	}

	public String getCheckinMessageEnglish() {
		return checkinMessageEnglish;
	}

	public String getCheckinMessageSpanish() {
		return checkinMessageSpanish;
	}

	public String getCheckoutMessagePortuguese() {
		return checkoutMessagePortuguese;
	}

	public String getCheckoutMessageEnglish() {
		return checkoutMessageEnglish;
	}

	public String getCheckoutMessageSpanish() {
		return checkoutMessageSpanish;
	}
}
