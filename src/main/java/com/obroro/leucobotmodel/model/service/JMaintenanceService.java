/*
 * Reads maintenance items from maintenance_itens through JDatabase.readByCriteria, paged by first
 * and max.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JMaintenanceItens;
import com.obroro.leucobotmodel.model.JDatabase;

import java.util.List;
import java.util.Map;

/**
 * Itens que podem apresentar problema, para pedidos de manutenção.
 */
public class JMaintenanceService {

	/**
	 * The map is empty, so no criteria key has a condition in this service.
	 */
	private static final Map<Long, String> CONDITIONS = Map.of();

	public List<JMaintenanceItens> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		return JDatabase.readByCriteria(JMaintenanceItens.class, "SELECT * FROM maintenance_itens", CONDITIONS, criteria, first, max);
	}
}
