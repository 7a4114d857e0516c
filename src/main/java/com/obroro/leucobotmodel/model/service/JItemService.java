/*
 * Reads one catalog item together with the tax of its category's cart type, and rewrites an item's
 * names, price, quantity and flags.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JItem;
import com.obroro.leucobotmodel.model.JDatabase;

/**
 * Itens do catálogo, cada um com a taxa do tipo de carrinho da sua categoria.
 */
public class JItemService {

	public JItem readById(Long id) throws Exception {
		// Two LEFT JOINs lead from item to category to cart_type, so an item with no category or
		// cart type is still read, only without a tax.
		return JDatabase.readOne(JItem.class, "SELECT i.*, t.tax AS \"category.cartType.tax\" FROM item i "
				+ "LEFT JOIN category c ON c.id = i.categoryId LEFT JOIN cart_type t ON t.id = c.cartTypeId WHERE i.id = ?", id);
	}

	public void update(JItem item) throws Exception {
		// categoryId is not in the SET list, so update never moves an item to another category.
		JDatabase.execute("UPDATE item SET namePortuguese = ?, nameEnglish = ?, nameSpanish = ?, price = ?, quantity = ?, "
				+ "storable = ?, lend = ? WHERE id = ?", item.getNamePortuguese(), item.getNameEnglish(), item.getNameSpanish(),
				item.getPrice(), item.getQuantity(), item.getStorable(), item.getLend(), item.getId());
	}
}
