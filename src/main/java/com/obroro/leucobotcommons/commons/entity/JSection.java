/*
 * A hotel section with a Long id and a name, both read-only.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Setor do hotel.
 */
public class JSection {

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
