package com.obroro.leucobotcommons.commons.enums;

/**
 * Idiomas do bot, pela cultura do contato no Blip. Qualquer outra cultura recebe os textos em espanhol.
 */
public enum ELanguage {
	PORTUGUESE("pt-BR"),
	ENGLISH("en-US");

	private final String codeName;

	ELanguage(String codeName) {
		this.codeName = codeName;
	}

	public String getCodeName() {
		return codeName;
	}
}
