/*
 * Checks the running application over HTTP and through the database: the root log level, the
 * GuestCenter connection and its event row, the status and time endpoints, and the request filter.
 */
package com.obroro.leucobotapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

public class JApplicationTest {

	@BeforeClass
	public static void deploy() throws Exception {
		// Each test class starts the test server before its tests, and every test here uses it.
		JTestServer.start();
	}

	@Test
	public void startSetsLogLevelAndConnectsGuestCenter() throws Exception {
		assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
		// The connection and its event row appear asynchronously, so both checks poll with await;
		// the count is compared against Long 0.
		assertTrue(JTestServer.await(() -> !JTestServer.guestCenter.clients.isEmpty()));
		assertTrue(JTestServer.await(() -> !Long.valueOf(0).equals(JTestServer.value("SELECT COUNT(*) FROM event_tracker WHERE description = ?",
				"Conexão websocket com GuestCenter estabelecida."))));
	}

	@Test
	public void statusAnswersVersionsAndTime() throws Exception {
		JsonObject status = JsonParser.parseString(JTestServer.get("/bot/status")).getAsJsonObject();
		assertEquals("1", status.get("version").getAsString());
		assertEquals("1.0.0", status.get("versionName").getAsString());
		assertTrue(status.has("time"));
	}

	@Test
	public void filterRefusesMethodsWithoutPermitAll() throws Exception {
		// An OPTIONS call to the same path is refused with 401 and the empty-token message, while
		// the GET below succeeds.
		assertEquals("401 {\"message\":\"Token vazio.\"}", JTestServer.send("OPTIONS", JTestServer.port, "/bot/status", null));
		assertTrue(JTestServer.get("/bot/status").contains("\"versionName\""));
	}

	@Test
	public void timeAnswersServerTimeAttribute() throws Exception {
		String time = JsonParser.parseString(JTestServer.get("/bot/time")).getAsJsonObject()
				.getAsJsonObject("set_attributes").get("serverTime").getAsString();
		// The attribute must be two-digit hours and minutes, e.g. 09:05.
		assertTrue(time.matches("\\d\\d:\\d\\d"));
	}
}
