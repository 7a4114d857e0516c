package com.obroro.leucobotcommons.commons.property;

/**
 * Uma propriedade do bot: nome e valor.
 */
public class JProperty {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
