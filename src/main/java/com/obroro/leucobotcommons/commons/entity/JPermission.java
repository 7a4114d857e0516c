package com.obroro.leucobotcommons.commons.entity;

/**
 * Setor que atende um serviço.
 */
public class JPermission {

	private JSection section;

	public JSection getSection() {
		return section;
	}
}
