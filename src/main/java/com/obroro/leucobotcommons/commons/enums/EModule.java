package com.obroro.leucobotcommons.commons.enums;

/**
 * Módulo de um evento registrado pelo rastreador de eventos.
 */
public enum EModule {
	SYNC, ERROR
}
