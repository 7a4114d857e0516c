package com.obroro.leucobotcommons.commons.entity;

/**
 * Categoria de um item do catálogo.
 */
public class JCategory {

	private JCartType cartType;

	public JCartType getCartType() {
		return cartType;
	}
}
