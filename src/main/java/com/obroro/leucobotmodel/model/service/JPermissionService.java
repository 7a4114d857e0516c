/*
 * Reads the sections allowed to handle a request service from permission, filtered by
 * REQUEST_SERVICE_FK.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JPermission;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.APermissionCriteria;

import java.util.List;
import java.util.Map;

/**
 * Setores que atendem cada serviço.
 */
public class JPermissionService {

	private static final Map<Long, String> CONDITIONS = Map.of(APermissionCriteria.REQUEST_SERVICE_FK, "p.requestServiceId = ?");

	public List<JPermission> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		// Only sectionId is selected, as section.id, so each permission read holds its section's
		// id and no other field.
		return JDatabase.readByCriteria(JPermission.class, "SELECT p.sectionId AS \"section.id\" FROM permission p", CONDITIONS, criteria, first, max);
	}
}
