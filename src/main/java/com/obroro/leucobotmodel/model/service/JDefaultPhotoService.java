/*
 * Reads default images from default_photo, either by name through readByCriteria or as the single
 * row at a given path and file name.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JBotDefaultPhoto;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.ADefaultPhotoCriteria;

import java.util.List;
import java.util.Map;

/**
 * Imagens padrão cadastradas no back office.
 */
public class JDefaultPhotoService {

	private static final Map<Long, String> CONDITIONS = Map.of(ADefaultPhotoCriteria.NAME_EQ, "name = ?");

	public List<JBotDefaultPhoto> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		return JDatabase.readByCriteria(JBotDefaultPhoto.class, "SELECT * FROM default_photo", CONDITIONS, criteria, first, max);
	}

	public JBotDefaultPhoto readByPath(String path, String fileName) throws Exception {
		// Both path and fileName must match, and since = never matches NULL in SQL, a null
		// argument finds no row.
		return JDatabase.readOne(JBotDefaultPhoto.class, "SELECT * FROM default_photo WHERE path = ? AND fileName = ?", path, fileName);
	}
}
