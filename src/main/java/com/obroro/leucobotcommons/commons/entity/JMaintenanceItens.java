package com.obroro.leucobotcommons.commons.entity;

/**
 * Item que pode apresentar problema, para pedidos de manutenção.
 */
public class JMaintenanceItens {

	private String namePortuguese;
	private String nameEnglish;
	private String nameSpanish;

	public String getNamePortuguese() {
		return namePortuguese;
	}

	public String getNameEnglish() {
		return nameEnglish;
	}

	public String getNameSpanish() {
		return nameSpanish;
	}
}
