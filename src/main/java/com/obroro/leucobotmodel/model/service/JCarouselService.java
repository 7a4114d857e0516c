/*
 * Reads carousel cards from carousel through JDatabase.readByCriteria, paged by first and max.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JCarousel;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.ACarouselCriteria;

import java.util.List;
import java.util.Map;

/**
 * Cards de carrossel dos menus.
 */
public class JCarouselService {

	/**
	 * fatherId IS NULL is the only condition here without a placeholder; TYPE_EQ, ACTIVE_EQ and
	 * FATHER_EQ each bind the value given with their key.
	 */
	private static final Map<Long, String> CONDITIONS = Map.of(
			ACarouselCriteria.TYPE_EQ, "type = ?",
			ACarouselCriteria.ACTIVE_EQ, "active = ?",
			ACarouselCriteria.FATHER_NULL, "fatherId IS NULL",
			ACarouselCriteria.FATHER_EQ, "fatherId = ?");

	public List<JCarousel> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		return JDatabase.readByCriteria(JCarousel.class, "SELECT * FROM carousel", CONDITIONS, criteria, first, max);
	}
}
