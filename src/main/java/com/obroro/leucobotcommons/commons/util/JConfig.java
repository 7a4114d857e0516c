/*
 * Loads config.properties from the classpath root once, on first use, and serves three of its keys
 * as strings.
 */
package com.obroro.leucobotcommons.commons.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Configuração da aplicação, lida do recurso config.properties (a versão do projeto é preenchida pelo
 * Maven).
 */
public class JConfig {

	private static JConfig instance;

	private final Properties config = new Properties();

	private JConfig() {
		// A missing resource gives a null stream, Properties.load then throws, and the catch turns
		// that into the IllegalStateException.
		try (InputStream in = JConfig.class.getResourceAsStream("/config.properties")) {
			config.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("Não foi possível ler config.properties", e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create and load only one instance.
	 */
	public static synchronized JConfig getInstance() {
		if (instance == null) {
			instance = new JConfig();
		}
		return instance;
	}

	/**
	 * Returns null when the key is absent from the file.
	 */
	public String getApiVersion() {
		return config.getProperty("api.version");
	}

	public String getProjectVersion() {
		return config.getProperty("project.version");
	}

	public String getDefaultPicturePath() {
		return config.getProperty("default.picture.path");
	}
}
