/*
 * One cart line: a catalog item, how many of it, and whether it is borrowed rather than bought.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Item de um carrinho e sua quantidade.
 */
public class JCartItens {

	private JItem item;
	/**
	 * Integer wrapper, so it is null when unset, and unboxing that null throws
	 * NullPointerException.
	 */
	private Integer quantity;
	private Boolean isBorrow;

	public JItem getItem() {
		return item;
	}

	public void setItem(JItem item) {
		this.item = item;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Boolean getIsBorrow() {
		return isBorrow;
	}

	public void setIsBorrow(Boolean isBorrow) {
		this.isBorrow = isBorrow;
	}
}
