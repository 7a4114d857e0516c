package com.obroro.leucobotcommons.commons.enums;

/**
 * Níveis de log aceitos na propriedade logLevel (nomes dos níveis do log4j).
 */
public enum ELogLevel {
	DEBUG, INFO, WARN, ERROR
}
