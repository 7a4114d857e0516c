package com.obroro.leucobotapi;

import com.google.gson.JsonObject;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.standin.JBlipStandIn;
import com.obroro.standin.JFirebaseStandIn;
import com.obroro.standin.JGuestCenterStandIn;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Deploys the webapp in an embedded Jetty the way jetty:run does (Jersey found by annotation scanning of
 * the compiled classes), once per test JVM, on a free port, with an in-memory H2 database, the GuestCenter
 * integration on, and the Blip, Firebase and GuestCenter stand-ins on free ports.
 */
public class JTestServer {

	public static JBlipStandIn blip;
	public static JFirebaseStandIn firebase;
	public static JGuestCenterStandIn guestCenter;
	static int port;

	public static synchronized void start() throws Exception {
		if (blip != null) {
			return;
		}
		blip = new JBlipStandIn(0);
		blip.start();
		firebase = new JFirebaseStandIn(0);
		firebase.start();
		guestCenter = new JGuestCenterStandIn(0);
		guestCenter.start();
		System.setProperty(JDatabase.URL_PROPERTY, "jdbc:h2:mem:leucobot;DB_CLOSE_DELAY=-1");
		System.setProperty("apiclient.redirect.msging.net", "http://127.0.0.1:" + blip.getPort());
		System.setProperty("apiclient.redirect.fcm.googleapis.com", "http://127.0.0.1:" + firebase.getPort());
		setProperty("logLevel", "WARN");
		setProperty("guestCenterIntegration", "true");
		setProperty("guestCenterHost", "127.0.0.1:" + guestCenter.getPort());

		Server server = new Server(0);
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		File base = new File("target/test-webapp");
		base.mkdirs();
		WebAppContext context = new WebAppContext(base.getPath(), "/");
		context.setParentLoaderPriority(true);
		context.getMetaData().setWebInfClassesDirs(Collections.singletonList(Resource.newResource(new File("target/classes"))));
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void setProperty(String name, String value) throws Exception {
		JDatabase.execute("UPDATE property SET propertyValue = ? WHERE name = ?", value, name);
	}

	public static String get(String path) throws Exception {
		return send("GET", port, path, null);
	}

	public static String post(String path, String json) throws Exception {
		return send("POST", port, path, json);
	}

	public static String send(String method, int port, String path, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		connection.setRequestMethod(method);
		if (json != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return status == 200 ? body : status + " " + body;
		}
	}

	/**
	 * Stores a bot user linked to the authorization (when not null) and seeds its contact at the Blip
	 * stand-in, with the room and last name in extras.
	 */
	public static JBotUser botUser(String id, Long authorizationId, String culture, String room, String lastName) throws Exception {
		JDatabase.execute("INSERT INTO bot_user (id, authorizationId, name, culture, source, extras) VALUES (?, ?, ?, ?, ?, ?)", id,
				authorizationId, "Hóspede " + id, culture, "BlipChat",
				"{\"room\":\"" + room + "\",\"lastName\":\"" + lastName + "\",\"token\":\"tk-" + id + "\"}");
		JBotUser user = JServiceLocator.getBotUserService().readById(id);
		JBotBlipUtil.getInstance().setUserInfo(user);
		return user;
	}

	/**
	 * Stores an active authorization and returns its id.
	 */
	public static Long authorization(String room, String lastName, int role, boolean expirable, long checkout) throws Exception {
		return (Long) JDatabase.execute("INSERT INTO guest_authorization (name, email, role, roomNumber, active, isExpirable, checkout) "
				+ "VALUES ('HOSPEDE', ?, ?, ?, TRUE, ?, ?)", lastName, role, room, expirable, checkout);
	}

	/**
	 * Stores a staff user of the section with the comma-separated push tokens and returns its id.
	 */
	public static Long staff(Long sectionId, String tokens) throws Exception {
		return (Long) JDatabase.execute("INSERT INTO staff_user (name, sectionId, token) VALUES ('Equipe', ?, ?)", sectionId, tokens);
	}

	/**
	 * Stores a section that has permission for the request service and returns its id.
	 */
	public static Long section(Long requestServiceId) throws Exception {
		Long sectionId = (Long) JDatabase.execute("INSERT INTO section (name) VALUES ('Setor')");
		JDatabase.execute("INSERT INTO permission (sectionId, requestServiceId) VALUES (?, ?)", sectionId, requestServiceId);
		return sectionId;
	}

	/**
	 * The first column of the first row of the query (a count, say).
	 */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection connection = JDatabase.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/**
	 * The push notifications the Firebase stand-in received for the token.
	 */
	public static long pushes(String token) {
		return firebase.notifications.stream().filter(n -> n.get("to").getAsString().equals(token)).count();
	}

	public static JsonObject user(String id) {
		JsonObject json = new JsonObject();
		json.addProperty("user", id);
		return json;
	}

	/**
	 * Waits, at most ten seconds, until the condition holds.
	 */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}
}
