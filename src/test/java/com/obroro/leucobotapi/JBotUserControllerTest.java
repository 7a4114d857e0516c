/*
 * Exercises /bot/user create, read and update, which tie a chat identity to a guest authorization
 * found by room number and last name. Create and read accept an authorization only while it is
 * active and, when it is expirable, only before its checkout. A refused create comes back with
 * status 500, which send puts in front of the error body. A read that finds nothing valid answers
 * with an empty object instead.
 */
package com.obroro.leucobotapi;

import static com.obroro.leucobotapi.JTestServer.authorization;
import static com.obroro.leucobotapi.JTestServer.blip;
import static com.obroro.leucobotapi.JTestServer.botUser;
import static com.obroro.leucobotapi.JTestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotmodel.model.JDatabase;

import org.junit.BeforeClass;
import org.junit.Test;

public class JBotUserControllerTest {

	@BeforeClass
	public static void deploy() throws Exception {
		JTestServer.start();
	}

	@Test
	public void createLinksUserToAuthorizationOfLastNameAndRoom() throws Exception {
		Long auth = authorization("301", "LIMA", 2, true, System.currentTimeMillis() + 86400000L);
		String user = "{\"user\":{\"identity\":\"ivo@c.io\",\"name\":\"Ivo\",\"extras\":{\"room\":\"301\",\"lastName\":\"Lima\"}}}";
		// The last name "Lima" finds the LIMA authorization of room 301, and its id is written to
		// the user's authorizationId.
		assertEquals("{}", post("/bot/user/create", user));
		assertEquals(auth, JTestServer.value("SELECT authorizationId FROM bot_user WHERE id = 'ivo@c.io'"));

		String stranger = "{\"user\":{\"identity\":\"joao@c.io\",\"extras\":{\"room\":\"301\",\"lastName\":\"Costa\"}}}";
		// Right room, wrong last name.
		assertTrue(post("/bot/user/create", stranger).startsWith("500 {\"error\":\"Usuário não autorizado\""));

		// Once the authorization is inactive, a create with the matching name is refused too.
		JDatabase.execute("UPDATE guest_authorization SET active = FALSE WHERE id = ?", auth);
		String late = "{\"user\":{\"identity\":\"ines@c.io\",\"extras\":{\"room\":\"301\",\"lastName\":\"Lima\"}}}";
		assertTrue(post("/bot/user/create", late).startsWith("500 {\"error\":\"Usuário não autorizado\""));
		// Expirable with checkout two days ago.
		authorization("305", "LEAL", 2, true, System.currentTimeMillis() - 2 * 86400000L);
		String expired = "{\"user\":{\"identity\":\"rui@c.io\",\"extras\":{\"room\":\"305\",\"lastName\":\"Leal\"}}}";
		assertTrue(post("/bot/user/create", expired).startsWith("500 {\"error\":\"Usuário não autorizado\""));
	}

	@Test
	public void readByIdAndByLastNameWithinCheckoutTime() throws Exception {
		Long auth = authorization("302", "PINTO", 2, true, System.currentTimeMillis() + 86400000L);
		botUser("kaue@c.io", auth, "pt-BR", "302", "Pinto");
		// The user comes back as a JSON string inside the answer, so it is parsed a second time.
		JsonObject byId = JsonParser.parseString(post("/bot/user/read", "{\"id\":\"kaue@c.io\"}")).getAsJsonObject();
		assertEquals(auth.longValue(), JsonParser.parseString(byId.get("user").getAsString()).getAsJsonObject()
				.getAsJsonObject("authorization").get("id").getAsLong());

		// By last name and room, the answer holds both the authorization (auth) and the linked
		// user, each as a JSON string.
		JsonObject byLastName = JsonParser.parseString(post("/bot/user/read", "{\"lastName\":\"Pinto\",\"room\":\"302\"}")).getAsJsonObject();
		assertEquals("302", JsonParser.parseString(byLastName.get("auth").getAsString()).getAsJsonObject()
				.getAsJsonObject("room").get("number").getAsString());
		assertEquals("kaue@c.io", JsonParser.parseString(byLastName.get("user").getAsString()).getAsJsonObject().get("id").getAsString());

		authorization("303", "PIRES", 2, true, System.currentTimeMillis() - 2 * 86400000L);
		// For an expired authorization, read answers an empty object rather than an error.
		assertEquals("{}", post("/bot/user/read", "{\"lastName\":\"Pires\",\"room\":\"303\"}"));
	}

	@Test
	public void updateSavesFieldsInDatabaseAndContact() throws Exception {
		botUser("lia@c.io", authorization("304", "MOTA", 2, false, 0), "pt-BR", "304", "Mota");
		// The fields land both in the bot_user columns and in the Blip contact, and each side is
		// checked separately.
		assertEquals("{}", post("/bot/user/update", "{\"user\":\"lia@c.io\",\"fields\":{\"name\":\"Lia Mota\",\"city\":\"Recife\"}}"));
		assertEquals("Lia Mota", JTestServer.value("SELECT name FROM bot_user WHERE id = 'lia@c.io'"));
		assertEquals("Recife", blip.contacts.get("lia@c.io").get("city").getAsString());
	}
}
