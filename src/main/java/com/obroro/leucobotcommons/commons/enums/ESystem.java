package com.obroro.leucobotcommons.commons.enums;

/**
 * Sistemas de origem e destino de um evento registrado.
 */
public enum ESystem {
	BACKEND, GUEST_CENTER
}
