/*
 * Reads bot properties from property, where each row is a name and a value. readAllProperties
 * copies every row by reflection into the field of JProperties with the same name, and readByName
 * returns a single row for a key.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.enums.EPropertyKey;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotcommons.commons.property.JProperty;
import com.obroro.leucobotmodel.model.JDatabase;

import java.lang.reflect.Field;

/**
 * Propriedades do bot, uma linha por propriedade.
 */
public class JPropertyService {

	private static final String SELECT = "SELECT name, propertyValue AS \"value\" FROM property";

	/**
	 * Every property in one object: each row fills the field of the same name.
	 */
	public JProperties readAllProperties() {
		try {
			JProperties props = new JProperties();
			for (JProperty property : JDatabase.read(JProperty.class, SELECT)) {
				// A row whose name matches no declared field is skipped, and when two rows share a
				// name, the one read later wins.
				for (Field field : JProperties.class.getDeclaredFields()) {
					if (field.getName().equals(property.getName())) {
						field.setAccessible(true);
						// Boolean fields take Boolean.valueOf, so "true" in any case gives true
						// and any other text, null included, gives false; other fields take the
						// raw string, and a field of another type makes set throw.
						field.set(props, field.getType() == Boolean.class ? Boolean.valueOf(property.getValue()) : property.getValue());
					}
				}
			}
			return props;
		} catch (Exception e) {
			// Every failure, reflection errors included, is rethrown unchecked, so callers need no
			// throws clause.
			throw new IllegalStateException("Não foi possível ler as propriedades.", e);
		}
	}

	public JProperty readByName(EPropertyKey key) throws Exception {
		return JDatabase.readOne(JProperty.class, SELECT + " WHERE name = ?", key.getKey());
	}
}
