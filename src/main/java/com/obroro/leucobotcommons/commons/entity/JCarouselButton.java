/*
 * A read-only carousel button with a name, a button title and a description in three languages, a
 * URL or payload with its type, and one web view mode per channel. Every field has only a getter,
 * so the object is filled reflectively.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Botão de um card de carrossel.
 */
public class JCarouselButton {

	private String namePortuguese;
	private String nameEnglish;
	private String nameSpanish;
	private String titleBtnPortuguese;
	private String titleBtnEnglish;
	private String titleBtnSpanish;
	private String descriptionPortuguese;
	private String descriptionEnglish;
	private String descriptionSpanish;
	private String url;
	private String payload;
	private String payloadType;
	/**
	 * Used as an index for ECarousel.getName, whose array holds four targets; for example 0 gives
	 * blank and 2 gives selfCompact. Any value outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException there, and null throws NullPointerException.
	 */
	private Long webViewModeMessenger;
	/**
	 * Same 0 to 3 range, for Blip Chat instead of Messenger.
	 */
	private Long webViewModeBlipChat;

	public String getNamePortuguese() {
		return namePortuguese;
	}

	public String getNameEnglish() {
		return nameEnglish;
	}

	public String getNameSpanish() {
		return nameSpanish;
	}

	public String getTitleBtnPortuguese() {
		return titleBtnPortuguese;
	}

	public String getTitleBtnEnglish() {
		return titleBtnEnglish;
	}

	public String getTitleBtnSpanish() {
		return titleBtnSpanish;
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

	public String getUrl() {
		return url;
	}

	public String getPayload() {
		return payload;
	}

	public String getPayloadType() {
		return payloadType;
	}

	public Long getWebViewModeMessenger() {
		return webViewModeMessenger;
	}

	public Long getWebViewModeBlipChat() {
		return webViewModeBlipChat;
	}
}
