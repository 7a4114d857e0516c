/*
 * Two bot roles, each with an Integer id and a Portuguese label. getName returns that label, not
 * the constant name that name() gives.
 */
package com.obroro.leucobotcommons.commons.enums;

/**
 * Perfil de uma autorização do bot.
 */
public enum EBotRole {
	MANAGER(1, "GERENTE"),
	HOSTED(2, "HOSPEDE");

	private final Integer id;
	private final String name;

	EBotRole(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
