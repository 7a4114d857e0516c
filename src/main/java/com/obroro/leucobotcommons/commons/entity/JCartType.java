package com.obroro.leucobotcommons.commons.entity;

/**
 * Tipo de carrinho e a taxa cobrada sobre os seus itens (0.1 = 10%). Os ids CART_EXTRA e CART_RESTAURANT
 * são as linhas gravadas com o esquema do banco.
 */
public class JCartType {

	public static final Long CART_EXTRA = 1L;
	public static final Long CART_RESTAURANT = 2L;

	private Double tax;

	public Double getTax() {
		return tax;
	}
}
