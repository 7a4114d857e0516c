/*
 * A read-only carousel card with a Long id and a title and description in each of Portuguese,
 * English and Spanish. No field has a setter, so instances are filled reflectively, for example by
 * JDatabase.read.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Card de carrossel; pode ter um carrossel pai.
 */
public class JCarousel {

	private Long id;
	private String titlePortuguese;
	private String titleEnglish;
	private String titleSpanish;
	private String descriptionPortuguese;
	private String descriptionEnglish;
	private String descriptionSpanish;

	public Long getId() {
		return id;
	}

	public String getTitlePortuguese() {
		return titlePortuguese;
	}

	public String getTitleEnglish() {
		return titleEnglish;
	}

	public String getTitleSpanish() {
		return titleSpanish;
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
}
