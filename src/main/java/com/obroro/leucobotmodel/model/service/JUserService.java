/*
 * Reads hotel staff users from staff_user, by id or by criteria, each with the id and name of its
 * section.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JUser;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.AUserCriteria;

import java.util.List;
import java.util.Map;

/**
 * Usuários do sistema (equipe do hotel), com o seu setor e os seus tokens de notificação push.
 */
public class JUserService {

	/**
	 * The LEFT JOIN keeps users with no section, whose section columns come back null.
	 */
	private static final String SELECT = "SELECT u.*, s.id AS \"section.id\", s.name AS \"section.name\" FROM staff_user u "
			+ "LEFT JOIN section s ON s.id = u.sectionId";

	/**
	 * SECTION_FK_EQ tests the user's own sectionId column, not the joined section.
	 */
	private static final Map<Long, String> CONDITIONS = Map.of(AUserCriteria.SECTION_FK_EQ, "u.sectionId = ?");

	public JUser readById(Long id) throws Exception {
		return JDatabase.readOne(JUser.class, SELECT + " WHERE u.id = ?", id);
	}

	public List<JUser> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		return JDatabase.readByCriteria(JUser.class, SELECT, CONDITIONS, criteria, first, max);
	}
}
