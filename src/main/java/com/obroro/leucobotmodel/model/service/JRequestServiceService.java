package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JRequestService;
import com.obroro.leucobotmodel.model.JDatabase;

/**
 * Serviços que um usuário do bot pode solicitar.
 */
public class JRequestServiceService {

	public JRequestService readById(Long id) throws Exception {
		return JDatabase.readOne(JRequestService.class, "SELECT * FROM request_service WHERE id = ?", id);
	}
}
