/*
 * A single authorization origin, INTEGRATION, with the Long id 1.
 */
package com.obroro.leucobotcommons.commons.enums;

/**
 * Origem de uma autorização.
 */
public enum ECheckinType {
	INTEGRATION(1L);

	private final Long id;

	ECheckinType(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}
}
