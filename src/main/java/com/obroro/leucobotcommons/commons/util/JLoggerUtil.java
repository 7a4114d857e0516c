/*
 * Sets the log4j root logger to a given level, first adding a console appender if the root has
 * none.
 */
package com.obroro.leucobotcommons.commons.util;

import com.obroro.leucobotcommons.commons.enums.ELogLevel;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Configura o log4j: saída no console, no nível informado.
 */
public class JLoggerUtil {

	public static void start(ELogLevel level) {
		Logger root = Logger.getRootLogger();
		// Only adds the appender when none exists, so repeated calls change the level without
		// printing each line twice.
		if (!root.getAllAppenders().hasMoreElements()) {
			root.addAppender(new ConsoleAppender(new PatternLayout("%d{ISO8601} %-5p [%c{1}] %m%n")));
		}
		root.setLevel(Level.toLevel(level.name()));
	}
}
