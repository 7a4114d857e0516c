/*
 * A frequently asked question with a description and an answer message in each of Portuguese,
 * English and Spanish, plus its option buttons. No text field has a setter, so those fields are
 * filled reflectively, for example by JDatabase.read matching column labels to field names.
 */
package com.obroro.leucobotcommons.commons.entity;

import java.util.List;

/**
 * Pergunta frequente nos três idiomas e suas opções.
 */
public class JBotFaq {

	private Long id;
	private String placeName;
	private String descriptionPortuguese;
	private String descriptionEnglish;
	private String descriptionSpanish;
	private String messagePortuguese;
	private String messageEnglish;
	private String messageSpanish;
	/**
	 * The only field with a setter, so the options can be attached separately from the rest of the
	 * question.
	 */
	private List<JOptions> options;

	public Long getId() {
		return id;
	}

	public String getDescriptionPortuguese() {
		return descriptionPortuguese;
	}

	public String getDescriptionEnglish() {
		return descriptionEnglish;
	}

	public String getDescriptionSpanish() {
		return descriptionSpanish;
	}

	public String getMessagePortuguese() {
		return messagePortuguese;
	}

	public String getMessageEnglish() {
		return messageEnglish;
	}

	public String getMessageSpanish() {
		return messageSpanish;
	}

	public List<JOptions> getOptions() {
		return options;
	}

	public void setOptions(List<JOptions> options) {
		this.options = options;
	}
}
