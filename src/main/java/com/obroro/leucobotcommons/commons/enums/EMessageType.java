package com.obroro.leucobotcommons.commons.enums;

/**
 * Tipo de uma mensagem do chat.
 */
public enum EMessageType {
	MESSAGE(1L);

	private final Long value;

	EMessageType(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}
}
