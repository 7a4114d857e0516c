package com.obroro.leucobotcommons.commons.enums;

/**
 * Situação de uma solicitação de serviço.
 */
public enum ERequestStatus {
	PENDING(1L);

	private final Long value;

	ERequestStatus(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}
}
