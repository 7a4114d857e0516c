package com.obroro.leucobotcommons.commons.enums;

/**
 * Canal de origem de um contato do Blip (campo source do contato).
 */
public enum EBotChannel {
	BLIP_CHAT("BlipChat"),
	MESSENGER("Messenger");

	private final String value;

	EBotChannel(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
