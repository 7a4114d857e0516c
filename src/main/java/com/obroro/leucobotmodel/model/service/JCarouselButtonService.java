/*
 * Reads carousel buttons from carousel_button, narrowed only by PARENT_EQ, which tests parentId,
 * and paged by first and max through JDatabase.readByCriteria.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JCarouselButton;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.ACarouselButtonCriteria;

import java.util.List;
import java.util.Map;

/**
 * Botões dos cards de carrossel.
 */
public class JCarouselButtonService {

	private static final Map<Long, String> CONDITIONS = Map.of(ACarouselButtonCriteria.PARENT_EQ, "parentId = ?");

	public List<JCarouselButton> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		return JDatabase.readByCriteria(JCarouselButton.class, "SELECT * FROM carousel_button", CONDITIONS, criteria, first, max);
	}
}
