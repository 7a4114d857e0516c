package com.obroro.leucobotcommons.commons.enums;

/**
 * Chaves das propriedades lidas uma a uma, pelo nome gravado na tabela de propriedades.
 */
public enum EPropertyKey {
	CHECKIN_MESSAGE_TIME("checkinMessageTime"),
	CHECKOUT_SURVEY_TIME("checkoutSurveyTime"),
	CHECKOUT_SURVEY_PORTUGUESE("checkoutSurveyPortuguese"),
	CHECKOUT_SURVEY_ENGLISH("checkoutSurveyEnglish"),
	CHECKOUT_SURVEY_SPANISH("checkoutSurveySpanish");

	private final String key;

	EPropertyKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
