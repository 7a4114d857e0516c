/*
 * Covers /bot/request-service and its typed sub-paths. They store a bot_users_request row for the
 * user and then notify staff, managers or the guest. Tests seed users and authorizations through
 * JTestServer and post a request body. They then count rows in bot_users_request by user and
 * JRequestService id, and count the pushes and messages recorded by the fake Firebase and Blip
 * servers. Each test uses its own user ids and push tokens, so counts of exactly one hold even
 * though the database and the recorded traffic are shared by the whole run. The cart tests also
 * follow item stock and cart_item quantities through orders, lends, updates and refusals.
 */
package com.obroro.leucobotapi;

import static com.obroro.leucobotapi.JTestServer.authorization;
import static com.obroro.leucobotapi.JTestServer.blip;
import static com.obroro.leucobotapi.JTestServer.botUser;
import static com.obroro.leucobotapi.JTestServer.post;
import static com.obroro.leucobotapi.JTestServer.pushes;
import static com.obroro.leucobotapi.JTestServer.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotcommons.commons.entity.JRequestService;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.JServiceLocator;

import org.junit.BeforeClass;
import org.junit.Test;

public class JBotRequestServiceControllerTest {

	@BeforeClass
	public static void deploy() throws Exception {
		JTestServer.start();
	}

	/**
	 * Puts the same text in description and text. Values are concatenated without escaping, so
	 * callers must pass plain words with no quotes.
	 */
	private static String request(String user, String description) {
		return "{\"user\":\"" + user + "\",\"description\":\"" + description + "\",\"text\":\"" + description + "\"}";
	}

	/**
	 * Counts one user's stored requests of one service. H2 returns COUNT as a Long, hence the
	 * cast.
	 */
	private static long requests(String user, Long requestService) throws Exception {
		return (Long) value("SELECT COUNT(*) FROM bot_users_request WHERE botUserId = ? AND requestServiceId = ?", user, requestService);
	}

	@Test
	public void requestServiceStoresRequestAndPushesToBotTopic() throws Exception {
		// Not expirable with checkout 0, so the user stays authorized for the whole test.
		botUser("rs@c.io", authorization("601", "ABREU", 2, false, 0), "pt-BR", "601", "Abreu");
		assertEquals("{}", post("/bot/request-service",
				"{\"user\":\"rs@c.io\",\"description\":\"Travesseiro\",\"requestServiceId\":" + JRequestService.EXTRAS + "}"));
		assertEquals(1, requests("rs@c.io", JRequestService.EXTRAS));
		// The bot topic is not specific to this test, so only the presence of a push is checked,
		// not an exact count.
		assertTrue(pushes("/topics/leucobot") > 0);
	}

	@Test
	public void typedRequestsStoreRequestAndPushToStaffWithPermission() throws Exception {
		botUser("typed@c.io", authorization("602", "ARAUJO", 2, false, 0), "pt-BR", "602", "Araujo");
		// Each row holds the sub-path, the service id the stored request must carry, and the
		// service a staff section needs permission for to get the push. broadcast stores
		// FRONT_DESK but reaches the section with BROADCAST permission.
		Object[][] endpoints = { { "cleaning", JRequestService.CLEANING, JRequestService.CLEANING },
				{ "maintenance", JRequestService.MAINTENANCE, JRequestService.MAINTENANCE },
				{ "broadcast", JRequestService.FRONT_DESK, JRequestService.BROADCAST },
				{ "laundry", JRequestService.LAUNDRY, JRequestService.LAUNDRY }, { "parking", JRequestService.PARKING, JRequestService.PARKING },
				{ "courier", JRequestService.COURIER, JRequestService.COURIER }, { "transfer", JRequestService.TRANSFER, JRequestService.TRANSFER },
				{ "taxi", JRequestService.TAXI, JRequestService.TAXI }, { "checkout", JRequestService.CHECKOUT, JRequestService.CHECKOUT },
				{ "alarm", JRequestService.ALARM_CLOCK, JRequestService.ALARM_CLOCK },
				{ "late-checkout", JRequestService.LATE_CHECKOUT, JRequestService.LATE_CHECKOUT } };
		for (Object[] endpoint : endpoints) {
			String token = "tk-typed-" + endpoint[0];
			// A fresh section and token per endpoint, so exactly one push to that token shows the
			// permission routing worked.
			JTestServer.staff(JTestServer.section((Long) endpoint[2]), token);
			assertEquals("{}", post("/bot/request-service/" + endpoint[0], request("typed@c.io", "Pedido " + endpoint[0])));
			// The endpoint name is the assertion message, so a failure names the row.
			assertEquals(endpoint[0].toString(), 1, requests("typed@c.io", (Long) endpoint[1]));
			assertEquals(endpoint[0].toString(), 1, pushes(token));
		}

		// No linked authorization, so the request is refused and no row may be stored.
		botUser("untyped@c.io", null, "pt-BR", "602", "Araujo");
		assertTrue(post("/bot/request-service/cleaning", request("untyped@c.io", "x")).contains("Usuário não autorizado"));
		assertEquals(0, requests("untyped@c.io", JRequestService.CLEANING));
	}

	@Test
	public void frontDeskBookingAndMessageCreateUnknownContact() throws Exception {
		// Each row pairs a sub-path with the service id its stored request must carry.
		String[][] endpoints = { { "front-desk", JRequestService.FRONT_DESK.toString() }, { "booking", JRequestService.BOOKING.toString() },
				{ "message", JRequestService.MESSAGE.toString() } };
		for (String[] endpoint : endpoints) {
			String id = endpoint[0] + "@c.io";
			JBotBlipUtil.getInstance().setUserInfo(JServiceLocator.getBotUserService()
					.deserialize("{\"identity\":\"" + id + "\",\"culture\":\"pt-BR\",\"extras\":{\"room\":\"603\"}}"));
			assertEquals("{}", post("/bot/request-service/" + endpoint[0], request(id, "Informação")));
			assertEquals(id, value("SELECT id FROM bot_user WHERE id = ?", id));
			assertEquals(1, requests(id, Long.valueOf(endpoint[1])));
		}
	}

	@Test
	public void feedbackStoresRequestAndManagerFeedbackReachesEveryManager() throws Exception {
		botUser("feedback@c.io", authorization("604", "BORGES", 2, false, 0), "pt-BR", "604", "Borges");
		// endpoints[i] must store a request of services[i], so the two arrays must stay in the
		// same order.
		String[] endpoints = { "complaint", "praise", "service", "nps", "improvement", "exception" };
		Long[] services = { JRequestService.COMPLAINT, JRequestService.PRAISE, JRequestService.SERVICE, JRequestService.NPS,
				JRequestService.IMPROVEMENT, JRequestService.EXCEPTION };
		for (int i = 0; i < endpoints.length; i++) {
			assertEquals("{}", post("/bot/request-service/" + endpoints[i], request("feedback@c.io", "Opinião")));
			assertEquals(endpoints[i], 1, requests("feedback@c.io", services[i]));
		}

		// Role 1 marks both users as managers.
		botUser("manager-1@c.io", authorization("G1", "GERENTE", 1, false, 0), "pt-BR", "G1", "Gerente");
		botUser("manager-2@c.io", authorization("G2", "GERENTE", 1, false, 0), "pt-BR", "G2", "Gerente");
		// The manager request reaches each manager and saves the new request id in each manager's
		// bucket.
		assertEquals("{}", post("/bot/request-service/manager", request("feedback@c.io", "Falar com a gerência")));
		String requestId = (String) value("SELECT id FROM bot_users_request WHERE botUserId = ? AND requestServiceId = ?",
				"feedback@c.io", JRequestService.MANAGER);
		for (String manager : new String[] { "manager-1@c.io", "manager-2@c.io" }) {
			// The message is matched in its JSON text form, where a line break shows up as
			// backslash n.
			assertTrue(blip.messages.stream().anyMatch(m -> m.get("to").getAsString().equals(manager)
					&& m.toString().contains("HOSPEDE disse:\\n\\nFalar com a gerência")));
			assertEquals(requestId, blip.buckets.get(manager).getAsJsonObject().get("requestId").getAsString());
		}
	}

	/**
	 * action 0 places an order, and 1 with a requestId in extra updates one. extra is appended
	 * raw, so it must start with a comma.
	 */
	private static String cart(String user, long action, boolean lend, String cart, String extra) {
		return "{\"userId\":\"" + user + "\",\"cartType\":1,\"action\":" + action + ",\"requestTypeLend\":" + lend + ",\"cart\":" + cart
				+ ",\"observation\":\"Sem gelo\",\"payment\":\"Cartão\"" + extra + "}";
	}

	/**
	 * Each call creates its own Frigobar category under cart type 1, plus one item with the given
	 * price, stock and lend flag.
	 */
	private static Long item(String name, double price, int quantity, boolean lend) throws Exception {
		Long category = (Long) JDatabase.execute("INSERT INTO category (name, cartTypeId) VALUES ('Frigobar', 1)");
		return (Long) JDatabase.execute("INSERT INTO item (namePortuguese, price, quantity, storable, lend, categoryId) "
				+ "VALUES (?, ?, ?, TRUE, ?, ?)", name, price, quantity, lend, category);
	}

	@Test
	public void cartStoresOrderLowersLendStockAndUpdatesOrder() throws Exception {
		botUser("cart@c.io", authorization("605", "CUNHA", 2, false, 0), "pt-BR", "605", "Cunha");
		Long water = item("Água", 5.0, 10, false);
		Long charger = item("Carregador", 0.0, 3, true);

		// Two waters at 5.0 each give the total R$10.0 in the stored message.
		assertEquals("{}", post("/bot/request-service/cart", cart("cart@c.io", 0, false, "{\"" + water + "\":2}", "")));
		String requestId = (String) value("SELECT id FROM bot_users_request WHERE botUserId = 'cart@c.io' AND requestServiceId = ?",
				JRequestService.EXTRAS);
		// The message joins quantity and name, total, payment and observation with bullets.
		assertEquals("2 Água • Preço Total: R$10.0 • Pagamento: Cartão • Observação: Sem gelo",
				value("SELECT message FROM bot_users_request WHERE id = ?", requestId));
		assertEquals(2, value("SELECT quantity FROM cart_item WHERE requestId = ? AND itemId = ?", requestId, water));
		assertTrue(blip.messages.stream().anyMatch(m -> m.get("to").getAsString().equals("cart@c.io")
				&& m.toString().contains("Seu pedido de itens extras foi enviado com sucesso")));

		// Lending 1 of 3 chargers lowers the stock to 2 and stores the request under LEND rather
		// than EXTRAS.
		assertEquals("{}", post("/bot/request-service/cart", cart("cart@c.io", 0, true, "{\"" + charger + "\":1}", "")));
		assertEquals(2, value("SELECT quantity FROM item WHERE id = ?", charger));
		assertEquals(1, requests("cart@c.io", JRequestService.LEND));
		String lendId = (String) value("SELECT id FROM bot_users_request WHERE botUserId = 'cart@c.io' AND requestServiceId = ?",
				JRequestService.LEND);
		assertEquals("{}", post("/bot/request-service/cart", cart("cart@c.io", 1, true, "{\"" + charger + "\":1}",
				",\"requestId\":\"" + lendId + "\"")));
		// action 2 with no requestId. After this call and the update above, the stock is still 2.
		assertEquals("{}", post("/bot/request-service/cart", cart("cart@c.io", 2, true, "{\"" + charger + "\":1}", "")));
		assertEquals(2, value("SELECT quantity FROM item WHERE id = ?", charger));

		// Updating with the order's requestId replaces the water quantity, 2 becoming 3, and
		// rewrites the message so it starts with "3 Água".
		assertEquals("{}", post("/bot/request-service/cart", cart("cart@c.io", 1, false, "{\"" + water + "\":3}",
				",\"requestId\":\"" + requestId + "\"")));
		assertEquals(3, value("SELECT quantity FROM cart_item WHERE requestId = ? AND itemId = ?", requestId, water));
		assertTrue(((String) value("SELECT message FROM bot_users_request WHERE id = ?", requestId)).startsWith("3 Água"));

		botUser("other-cart@c.io", authorization("607", "FARIAS", 2, false, 0), "pt-BR", "607", "Farias");
		// A different authorized user cannot update this order, and its quantity stays 3.
		assertTrue(post("/bot/request-service/cart", cart("other-cart@c.io", 1, false, "{\"" + water + "\":1}",
				",\"requestId\":\"" + requestId + "\"")).contains("Usuário não autorizado"));
		assertEquals(3, value("SELECT quantity FROM cart_item WHERE requestId = ? AND itemId = ?", requestId, water));
	}

	@Test
	public void cartRefusesNegativeOrUnavailableQuantity() throws Exception {
		botUser("stock@c.io", authorization("606", "DUTRA", 2, false, 0), "pt-BR", "606", "Dutra");
		Long soda = item("Refrigerante", 6.0, 4, false);
		// A negative quantity is refused, and so is one above stock (5 asked, 4 held). The error
		// names the item, and no request row is written for this user.
		assertTrue(post("/bot/request-service/cart", cart("stock@c.io", 0, false, "{\"" + soda + "\":-1}", ""))
				.contains("Quantidade de Refrigerante inválida."));
		assertTrue(post("/bot/request-service/cart", cart("stock@c.io", 0, false, "{\"" + soda + "\":5}", ""))
				.contains("Quantidade de Refrigerante indisponível.\\nTemos disponível apenas 4 unidades."));
		assertEquals(0L, value("SELECT COUNT(*) FROM bot_users_request WHERE botUserId = 'stock@c.io'"));
	}
}
