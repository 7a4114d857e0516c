/*
 * Drives the bot controller endpoints over HTTP against the shared embedded server that
 * JTestServer starts, seeding authorizations and bot users directly in the database before each
 * call. Each test builds rows with authorization and botUser, posts a small JSON body, and checks
 * either the JSON answer or what the fake Blip and Firebase servers recorded: messages, schedules,
 * broadcast lists and pushes. The server starts once per JVM, so database rows and recorded
 * traffic build up across tests. Every test therefore uses its own room numbers and user ids,
 * which keeps its counts and lookups apart from other tests.
 */
package com.obroro.leucobotapi;

import static com.obroro.leucobotapi.JTestServer.authorization;
import static com.obroro.leucobotapi.JTestServer.blip;
import static com.obroro.leucobotapi.JTestServer.botUser;
import static com.obroro.leucobotapi.JTestServer.post;
import static com.obroro.leucobotapi.JTestServer.pushes;
import static com.obroro.leucobotapi.JTestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotcommons.commons.entity.JBotUser;

import org.junit.BeforeClass;
import org.junit.Test;

public class JBotControllerTest {

	/**
	 * Checkout one day (86,400,000 ms) after class loading. Authorizations built with it stay in
	 * date for the whole run. It is computed once, not per test.
	 */
	private static final long TOMORROW = System.currentTimeMillis() + 86400000L;

	/**
	 * start returns at once when the server is already up, so every test class can call it here.
	 */
	@BeforeClass
	public static void deploy() throws Exception {
		JTestServer.start();
	}

	/**
	 * Posts {"user": id} to /bot and keeps only the set_attributes object, which holds the isAuth,
	 * roomNumber, authorization and isManager values the tests check.
	 */
	private static JsonObject attributes(String userId) throws Exception {
		return JsonParser.parseString(post("/bot", user(userId).toString())).getAsJsonObject().getAsJsonObject("set_attributes");
	}

	@Test
	public void verifyEmailAnswersAuthorizationOfLastNameAndRoom() throws Exception {
		// The authorization stores the last name upper-case while the bot user has "Souza", and
		// isAuth still comes back "1". Role 1 comes back as authorization GERENTE with isManager
		// 1.
		authorization("101", "SOUZA", 1, true, TOMORROW);
		botUser("ana@c.io", null, "pt-BR", "101", "Souza");
		JsonObject attributes = attributes("ana@c.io");
		assertEquals("1", attributes.get("isAuth").getAsString());
		assertEquals("101", attributes.get("roomNumber").getAsString());
		assertEquals("GERENTE", attributes.get("authorization").getAsString());
		assertEquals(1L, attributes.get("isManager").getAsLong());

		// Same room but a last name that has no authorization, so the user is refused.
		botUser("bia@c.io", null, "pt-BR", "101", "Lima");
		assertEquals("0", attributes("bia@c.io").get("isAuth").getAsString());
	}

	@Test
	public void verifyEmailRefusesAuthorizationPastCheckout() throws Exception {
		// Expirable authorization whose checkout was two days ago, so the user is refused.
		authorization("102", "ROCHA", 2, true, System.currentTimeMillis() - 2 * 86400000L);
		botUser("caio@c.io", null, "pt-BR", "102", "Rocha");
		assertEquals("0", attributes("caio@c.io").get("isAuth").getAsString());

		// Same past checkout but not expirable, so the user stays authorized. Role 2 gives
		// isManager "0".
		authorization("103", "REIS", 2, false, System.currentTimeMillis() - 2 * 86400000L);
		botUser("davi@c.io", null, "pt-BR", "103", "Reis");
		assertEquals("0", attributes("davi@c.io").get("isManager").getAsString());
		assertEquals("1", attributes("davi@c.io").get("isAuth").getAsString());
	}

	@Test
	public void checkinAndMaybeLaterScheduleWelcomeForAuthorizedUser() throws Exception {
		// authorization returns the new id, and botUser links it directly to the user.
		botUser("eva@c.io", authorization("104", "MELO", 2, true, TOMORROW), "en-US", "104", "Melo");
		assertEquals("{}", post("/bot/checkin", user("eva@c.io").toString()));
		assertEquals("{}", post("/bot/maybe-later", user("eva@c.io").toString()));
		// Checkin and maybe-later each leave one schedule that mentions the user, which gives
		// exactly two. The en-US culture selects the English welcome text.
		assertEquals(2, blip.schedules.stream().filter(s -> s.toString().contains("eva@c.io")).count());
		assertTrue(blip.schedules.stream().anyMatch(s -> s.toString().contains("Welcome!")));

		// Same room and last name as eva but no linked authorization id. Both endpoints refuse, so
		// they go by the stored link rather than by matching the name.
		botUser("fabio@c.io", null, "pt-BR", "104", "Melo");
		assertTrue(post("/bot/checkin", user("fabio@c.io").toString()).contains("Usuário não autorizado"));
		assertTrue(post("/bot/maybe-later", user("fabio@c.io").toString()).contains("Usuário não autorizado"));
	}

	@Test
	public void guestCheckoutMovesUsersToInactiveListAndSendsCheckoutAndSurvey() throws Exception {
		Long auth = authorization("105", "NUNES", 2, true, TOMORROW);
		JBotUser gil = botUser("gil@c.io", auth, "pt-BR", "105", "Nunes");
		// Putting the user on GUESTS first is what lets the test see the move to NAO-ATIVOS.
		JBotBlipUtil.getInstance().addUserToList("GUESTS", gil);
		// Guest checkout is keyed by the authorization id and answers with an empty body.
		assertEquals("", post("/bot/guest-checkout", "{\"id\":" + auth + "}"));
		assertFalse(blip.lists.get("GUESTS.leucobot@broadcast.msging.net").contains("gil@c.io"));
		assertTrue(blip.lists.get("NAO-ATIVOS.leucobot@broadcast.msging.net").contains("gil@c.io"));
		assertTrue(blip.messages.stream().anyMatch(m -> m.get("to").getAsString().equals("gil@c.io")
				&& m.get("content").getAsString().startsWith("Obrigado pela sua estadia")));
		assertTrue(blip.schedules.stream().anyMatch(s -> s.toString().contains("gil@c.io") && s.toString().contains("pesquisa")));
		assertEquals(1, pushes("tk-gil@c.io"));
	}

	@Test
	public void pendencyAndNotificationPushToTokens() throws Exception {
		// The permission row gets a null request service; this section only groups the two staff
		// members below.
		Long section = JTestServer.section(null);
		// One staff member holds two comma-separated tokens, and the pendency sender is identified
		// by one of them.
		JTestServer.staff(section, "tk-sender,tk-sender-2");
		JTestServer.staff(section, "tk-colleague");
		// The pendency reaches the colleague once and does not push to the sender's own token.
		assertEquals("", post("/bot/pendency", "{\"token\":\"tk-sender\",\"sectionId\":" + section + "}"));
		assertEquals(1, pushes("tk-colleague"));
		assertEquals(0, pushes("tk-sender"));

		// The comma-separated token list is split, with one push to each token.
		assertEquals("{}", post("/bot/notification", "{\"token\":\"tk-n1,tk-n2\"}"));
		assertEquals(1, pushes("tk-n1"));
		assertEquals(1, pushes("tk-n2"));
		// An empty token string is answered with an error text instead of a push.
		assertTrue(post("/bot/notification", "{\"token\":\"\"}").contains("Token inválido"));
	}

	@Test
	public void listAnswersStoredUsersOfBroadcastList() throws Exception {
		// addUserToList takes the bare list name, while /bot/list is queried with the full
		// broadcast address.
		JBotBlipUtil.getInstance().addUserToList("VIP", botUser("hugo@c.io", null, "pt-BR", "106", "Dias"));
		JsonObject answer = JsonParser.parseString(post("/bot/list", "{\"list\":\"VIP.leucobot@broadcast.msging.net\"}")).getAsJsonObject();
		// VIP is used by no other test, so exactly one user is expected.
		assertEquals(1, answer.getAsJsonArray("users").size());
		assertEquals("hugo@c.io", answer.getAsJsonArray("users").get(0).getAsJsonObject().get("id").getAsString());
	}
}
