/*
 * A read-only FAQ answer button with a label in each of three languages and a payload string,
 * filled reflectively.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Botão de uma pergunta frequente.
 */
public class JOptions {

	private String namePortuguese;
	private String nameEnglish;
	private String nameSpanish;
	private String payload;

	public String getNamePortuguese() {
		return namePortuguese;
	}

	public String getNameEnglish() {
		return nameEnglish;
	}

	public String getNameSpanish() {
		return nameSpanish;
	}

	public String getPayload() {
		return payload;
	}
}
