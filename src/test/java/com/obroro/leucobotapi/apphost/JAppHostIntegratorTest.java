package com.obroro.leucobotapi.apphost;

import static com.obroro.leucobotapi.JTestServer.authorization;
import static com.obroro.leucobotapi.JTestServer.await;
import static com.obroro.leucobotapi.JTestServer.blip;
import static com.obroro.leucobotapi.JTestServer.botUser;
import static com.obroro.leucobotapi.JTestServer.guestCenter;
import static com.obroro.leucobotapi.JTestServer.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obroro.leucobotapi.JTestServer;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotmodel.model.JDatabase;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;

public class JAppHostIntegratorTest {

	@BeforeClass
	public static void deploy() throws Exception {
		JTestServer.start();
		assertTrue(await(() -> !guestCenter.clients.isEmpty()));
	}

	private static void ticket(String type, String json) throws Exception {
		assertEquals("", JTestServer.send("POST", guestCenter.getPort(), "/" + type, json));
	}

	private static String hosting(String lastName, String checkout) {
		// The guest name is padded with spaces: the check-in test expects it stored trimmed and
		// uppercased, " Ana " becoming ANA.
		return "{\"guestName\":\" Ana \",\"guestLastName\":\"" + lastName + "\",\"checkinDate\":\"2026-12-16T14:00:00Z\","
				+ "\"checkoutDate\":\"" + checkout + "\"}";
	}

	private static long events(String description) throws Exception {
		// Rows in event_tracker pile up across tests, so callers compare with a count taken before
		// acting.
		return (Long) value("SELECT COUNT(*) FROM event_tracker WHERE description = ?", description);
	}

	@Test
	public void droppedConnectionIsStoredAndConnectedAgain() throws Exception {
		String failure = "Falha de comunicação com GuestCenter através do websocket. Uma nova tentativa de comunicação será realizada em breve.";
		long failures = events(failure);
		long connections = events("Conexão websocket com GuestCenter estabelecida.");
		// The client reconnects on its own after a delay, five seconds in the client stub, and the
		// next three awaits wait through it.
		guestCenter.disconnectClients();
		assertTrue(await(() -> events(failure) > failures));
		assertTrue(await(() -> events("Conexão websocket com GuestCenter estabelecida.") > connections));
		assertTrue(await(() -> !guestCenter.clients.isEmpty()));
	}

	@Test
	public void checkinCreatesAuthorizationAndReusesIt() throws Exception {
		// The key the test expects is the last word of the last name, uppercased and kept in the
		// email column: "da Silva Souza" gives SOUZA.
		ticket("checkin", "{\"roomNumber\":\"801\",\"hosting\":" + hosting("da Silva Souza", "2026-12-20T12:00:00Z") + "}");
		assertTrue(await(() -> value("SELECT id FROM guest_authorization WHERE email = 'SOUZA' AND roomNumber = '801'") != null));
		Long id = (Long) value("SELECT id FROM guest_authorization WHERE email = 'SOUZA' AND roomNumber = '801'");
		assertEquals("ANA", value("SELECT name FROM guest_authorization WHERE id = ?", id));
		assertEquals(2, value("SELECT role FROM guest_authorization WHERE id = ?", id));
		// One query checks both flags; it is true only if the row is expirable and active.
		assertEquals(true, value("SELECT isExpirable AND active FROM guest_authorization WHERE id = ?", id));
		// Dates are stored as epoch milliseconds.
		assertEquals(new DateTime("2026-12-16T14:00:00Z").getMillis(), value("SELECT checkin FROM guest_authorization WHERE id = ?", id));

		// Deactivating first shows that a repeat check-in for the same key and room reactivates
		// and updates the existing row; the count of 1 below proves that no second row is
		// inserted.
		JDatabase.execute("UPDATE guest_authorization SET active = FALSE WHERE id = ?", id);
		ticket("checkin", "{\"roomNumber\":\"801\",\"hosting\":" + hosting("Souza", "2026-12-22T12:00:00Z") + "}");
		assertTrue(await(() -> Boolean.TRUE.equals(value("SELECT active FROM guest_authorization WHERE id = ?", id))));
		assertEquals(new DateTime("2026-12-22T12:00:00Z").getMillis(), value("SELECT checkout FROM guest_authorization WHERE id = ?", id));
		assertEquals(1L, value("SELECT COUNT(*) FROM guest_authorization WHERE email = 'SOUZA' AND roomNumber = '801'"));

		// There is no guestName here, and the test still expects an authorization keyed by REIS.
		ticket("checkin", "{\"roomNumber\":\"807\",\"hosting\":{\"guestLastName\":\"Reis\",\"checkinDate\":\"2026-12-16T14:00:00Z\","
				+ "\"checkoutDate\":\"2026-12-20T12:00:00Z\"}}");
		assertTrue(await(() -> value("SELECT id FROM guest_authorization WHERE email = 'REIS' AND roomNumber = '807'") != null));
	}

	@Test
	public void invalidCheckinOnlyStoresErrorEvent() throws Exception {
		String noHosting = "Check-in recebido do Guest Center com dado inválido. Nada será feito no LeucoBOT.";
		String noLastName = "Check-in recebido do Guest Center com dado inválido. Não será criado autorização do quarto: 802 no LeucoBOT.";
		long before = events(noHosting);
		ticket("checkin", "{\"roomNumber\":\"802\"}");
		ticket("checkin", "{\"roomNumber\":\"802\",\"hosting\":" + hosting("", "2026-12-20T12:00:00Z") + "}");
		// The no-hosting text names no room, so it is compared with the earlier count. The
		// room-specific text comes only from this test, so exactly one such event is expected.
		assertTrue(await(() -> events(noHosting) > before && events(noLastName) == 1));
		assertEquals(0L, value("SELECT COUNT(*) FROM guest_authorization WHERE roomNumber = '802'"));
	}

	@Test
	public void checkoutDeactivatesRoomAndMovesUsersToInactiveList() throws Exception {
		// 86400000 ms is one day, so the expiry lies a day ahead.
		Long auth = authorization("803", "FARIA", 2, true, System.currentTimeMillis() + 86400000L);
		JBotUser user = botUser("checkout@c.io", auth, "pt-BR", "803", "Faria");
		JBotBlipUtil.getInstance().addUserToList("GUEST", user);
		ticket("checkout", "{\"roomNumber\":\"803\"}");
		assertTrue(await(() -> Boolean.FALSE.equals(value("SELECT active FROM guest_authorization WHERE id = ?", auth))));
		assertTrue(await(() -> blip.lists.get("NAO-ATIVOS.leucobot@broadcast.msging.net").contains("checkout@c.io")));
		assertFalse(blip.lists.get("GUEST.leucobot@broadcast.msging.net").contains("checkout@c.io"));
		assertTrue(await(() -> blip.messages.stream().anyMatch(m -> m.get("to").getAsString().equals("checkout@c.io")
				&& m.get("content").getAsString().startsWith("Obrigado pela sua estadia"))));
		assertTrue(await(() -> blip.schedules.stream().anyMatch(s -> s.toString().contains("checkout@c.io"))));
	}

	@Test
	public void roomMoveUpdatesAuthorizationAndUsers() throws Exception {
		Long auth = authorization("804", "LOPES", 2, true, 0);
		botUser("move@c.io", auth, "pt-BR", "804", "Lopes");
		String destination = "{\"number\":\"805\",\"guest\":[" + hosting("Lopes", "2026-12-24T12:00:00Z") + "]}";
		// hostingDto is empty; the stay used for the move comes from the destination's guest list,
		// whose Lopes entry brings the new checkout.
		ticket("roomchange", "{\"roomNumber\":\"804\",\"hostingDto\":{},\"destination\":" + destination + "}");
		assertTrue(await(() -> "805".equals(value("SELECT roomNumber FROM guest_authorization WHERE id = ?", auth))));
		assertEquals(new DateTime("2026-12-24T12:00:00Z").getMillis(), value("SELECT checkout FROM guest_authorization WHERE id = ?", auth));
		assertTrue(await(() -> ((String) value("SELECT extras FROM bot_user WHERE id = 'move@c.io'")).contains("\"room\":\"805\"")));
		// This is read without await, after the extras update has been seen.
		assertTrue(blip.messages.stream().anyMatch(m -> m.toString().contains("confirmar a troca para o quarto número: 805")));

		String notFound = "Autorização (Último nome + quarto) não encontrada. Nada será feito no LeucoBOT.";
		long before = events(notFound);
		// Room 899 has no authorization.
		ticket("roomchange", "{\"roomNumber\":\"899\",\"hostingDto\":{},\"destination\":" + destination + "}");
		assertTrue(await(() -> events(notFound) > before));

		String noGuest = "Room move recebido do Guest Center com dado inválido. Não será atualizado autorização do quarto: 804 no LeucoBOT.";
		// An empty guest list is rejected with an event naming the ticket's room, 804, although
		// the authorization already sits in 805.
		ticket("roomchange", "{\"roomNumber\":\"804\",\"hostingDto\":{},\"destination\":{\"number\":\"806\",\"guest\":[]}}");
		assertTrue(await(() -> events(noGuest) == 1));
	}

	@Test
	public void cartOrderOfRoomIsSentAsMinibarTicket() throws Exception {
		botUser("minibar@c.io", authorization("806", "GOMES", 2, false, 0), "pt-BR", "806", "Gomes");
		// The category's cartTypeId 1 is the same value as cartType 1 in the posted cart.
		Long category = (Long) JDatabase.execute("INSERT INTO category (name, cartTypeId) VALUES ('Frigobar', 1)");
		Long item = (Long) JDatabase.execute("INSERT INTO item (namePortuguese, price, quantity, storable, lend, categoryId) "
				+ "VALUES ('Chocolate', 7.5, 10, FALSE, FALSE, ?)", category);
		JTestServer.post("/bot/request-service/cart", "{\"userId\":\"minibar@c.io\",\"cartType\":1,\"action\":0,\"requestTypeLend\":false,"
				+ "\"cart\":{\"" + item + "\":2},\"observation\":\"\",\"payment\":\"\"}");
		JsonObject ticket = guestCenter.minibarTickets.stream().filter(t -> t.get("room").getAsString().equals("806")).findFirst().get();
		assertEquals("minibar@c.io", ticket.get("botUser").getAsString());
		// price is the unit price: two chocolates at 7.5 give 7.5 here, not 15.
		assertEquals("{\"name\":\"Chocolate\",\"quantity\":2,\"price\":7.5}", ticket.getAsJsonArray("items").get(0).toString());
	}
}
