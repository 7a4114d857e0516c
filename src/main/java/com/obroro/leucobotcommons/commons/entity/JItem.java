/*
 * A catalog item with names in three languages, a price, a stock quantity, and storable and lend
 * flags. Its category leads to a cart type and that type's tax, so
 * getCategory().getCartType().getTax() gives the rate for this item, where 0.1 means 10%.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Item do catálogo (frigobar, restaurante ou empréstimo).
 */
public class JItem {

	private Long id;
	private String namePortuguese;
	private String nameEnglish;
	private String nameSpanish;
	private Double price;
	private Integer quantity;
	private Boolean storable;
	private Boolean lend;
	private JCategory category;

	public Long getId() {
		return id;
	}

	public String getNamePortuguese() {
		return namePortuguese;
	}

	public String getNameEnglish() {
		return nameEnglish;
	}

	public String getNameSpanish() {
		return nameSpanish;
	}

	public Double getPrice() {
		return price;
	}

	public Integer getQuantity() {
		return quantity;
	}

	/**
	 * The only setter, so stock can be changed in place while every other field keeps the value it
	 * was read with.
	 */
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Boolean getStorable() {
		return storable;
	}

	public Boolean getLend() {
		return lend;
	}

	public JCategory getCategory() {
		return category;
	}
}
