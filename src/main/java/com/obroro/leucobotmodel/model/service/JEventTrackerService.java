package com.obroro.leucobotmodel.model.service;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.leucobotcommons.commons.enums.EModule;
import com.obroro.leucobotcommons.commons.enums.ESystem;
import com.obroro.leucobotmodel.model.JDatabase;

import org.apache.log4j.Logger;

/**
 * Registra os eventos da integração entre sistemas.
 */
public class JEventTrackerService {

	private static final Logger LOG = Logger.getLogger(JEventTrackerService.class);

	/**
	 * Stores the event with the current time. A failure to store it is only logged.
	 */
	public void createOnBackendBySystem(JRoom room, EModule module, String description, ESystem origin, ESystem destination,
			Object user) {
		try {
			JDatabase.execute("INSERT INTO event_tracker (roomNumber, module, description, origin, destination, dateTime) "
					+ "VALUES (?, ?, ?, ?, ?, ?)", room == null ? null : room.getNumber(), module.name(), description, origin.name(),
					destination.name(), System.currentTimeMillis());
		} catch (Exception e) {
			LOG.error("Não foi possível registrar o evento: " + description, e);
		}
	}
}
