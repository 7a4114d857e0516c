/*
 * Bootstraps the JAX-RS application rooted at "/": the constructor reads all properties once,
 * starts logging at the configured level, starts the GuestCenter integrator with the same
 * properties, then logs the project version and level.
 */
package com.obroro.leucobotapi;

import com.obroro.leucobotapi.apphost.JAppHostIntegrator;
import com.obroro.leucobotcommons.commons.enums.ELogLevel;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotcommons.commons.util.JConfig;
import com.obroro.leucobotcommons.commons.util.JLoggerUtil;
import com.obroro.leucobotmodel.model.JServiceLocator;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

import org.apache.log4j.Logger;

@ApplicationPath("/")
public class JApplication extends Application {

	private static final Logger log = Logger.getLogger(JApplication.class);

	public JApplication() {
		final JProperties props = JServiceLocator.getPropertyService().readAllProperties();
		// ELogLevel.valueOf throws if the stored level matches no constant, so construction fails
		// before the integrator is started.
		JLoggerUtil.start(ELogLevel.valueOf(props.getLogLevel()));
		JAppHostIntegrator.start(props);

		log.info("LeucoBOT - API. v" + JConfig.getInstance().getProjectVersion());
		String logStr = "\n";
		logStr += "\n\tLogLevel: " + props.getLogLevel();
		log.info(logStr);
	}

	@Override
	public Set<Class<?>> getClasses() {
		return new HashSet<>();
	}
}
