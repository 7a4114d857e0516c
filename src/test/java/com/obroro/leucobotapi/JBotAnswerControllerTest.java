/*
 * Exercises the chat endpoints end to end against the test server and its stubs for the chat
 * platform and push notifications. Each test seeds bot users, authorizations, staff and a request
 * straight into the database, posts to /bot/chat or /bot/chat/send, and then checks the messages
 * the platform stub received, the buckets and contexts it stored, the pushes counted for each
 * token and the rows written to bot_message. The tests use distinct user ids, request ids and
 * tokens, so each one asserts only on the rows it seeded.
 */
package com.obroro.leucobotapi;

import static com.obroro.leucobotapi.JTestServer.authorization;
import static com.obroro.leucobotapi.JTestServer.blip;
import static com.obroro.leucobotapi.JTestServer.botUser;
import static com.obroro.leucobotapi.JTestServer.post;
import static com.obroro.leucobotapi.JTestServer.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obroro.leucobotcommons.commons.entity.JRequestService;
import com.obroro.leucobotmodel.model.JDatabase;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class JBotAnswerControllerTest {

	@BeforeClass
	public static void deploy() throws Exception {
		JTestServer.start();
	}

	private static void request(String id, String botUser, Long requestService) throws Exception {
		// Status is fixed at 1; only the id, bot user and service vary.
		JDatabase.execute("INSERT INTO bot_users_request (id, botUserId, requestServiceId, status) VALUES (?, ?, ?, 1)", id, botUser,
				requestService);
	}

	private static boolean received(String user, String text) {
		// The match runs on the serialized JSON, so a newline in the text is sought as a backslash
		// followed by n, as the assertions below write it.
		return blip.messages.stream().anyMatch(m -> m.get("to").getAsString().equals(user) && m.toString().contains(text));
	}

	@Test
	public void chatBetweenGuestAndManagers() throws Exception {
		botUser("guest-chat@c.io", authorization("501", "ALVES", 2, false, 0), "pt-BR", "501", "Alves");
		Long staff = JTestServer.staff(JTestServer.section(JRequestService.MANAGER), "tk-manager-desk");
		Long managerAuth = authorization("GER", "GERENTE", 1, false, 0);
		// The manager's authorization points at the staff user, and the last assertion expects the
		// manager's reply to be stored under that staff id.
		JDatabase.execute("UPDATE guest_authorization SET userId = ? WHERE id = ?", staff, managerAuth);
		botUser("manager-chat@c.io", managerAuth, "pt-BR", "GER", "Gerente");
		request("req-chat", "guest-chat@c.io", JRequestService.MANAGER);

		assertEquals("{}", post("/bot/chat", "{\"user\":\"guest-chat@c.io\",\"requestId\":\"req-chat\",\"message\":\"Quero falar\"}"));
		assertTrue(received("manager-chat@c.io", "FEEDBACK PARA GERÊNCIA"));
		// The manager's bucket holds the request id, and the context key is URL-encoded, with each
		// @ written as %40.
		assertEquals("req-chat", blip.buckets.get("manager-chat@c.io").getAsJsonObject().get("requestId").getAsString());
		assertTrue(blip.contexts.containsKey("manager-chat%40c.io/stateid%40feedback"));
		assertEquals(1, pushes("tk-manager-desk"));
		assertEquals("guest-chat@c.io", JTestServer.value("SELECT botUserId FROM bot_message WHERE message = 'Quero falar'"));

		assertEquals("{}", post("/bot/chat", "{\"user\":\"manager-chat@c.io\",\"requestId\":\"req-chat\",\"message\":\"Pois não\"}"));
		// The reply reaches the guest prefixed with the name of the manager's authorization.
		assertTrue(received("guest-chat@c.io", "GERENTE disse:\\n\\nPois não"));
		assertEquals(1, pushes("tk-guest-chat@c.io"));
		assertEquals(staff, JTestServer.value("SELECT systemUserId FROM bot_message WHERE message = 'Pois não'"));
	}

	@Test
	public void staffSendsMessageToGuest() throws Exception {
		botUser("guest-send@c.io", authorization("502", "BRAGA", 2, false, 0), "pt-BR", "502", "Braga");
		// The staff user gets a section built with a null service.
		Long staff = JTestServer.staff(JTestServer.section(null), "tk-staff-send");
		request("req-send", "guest-send@c.io", JRequestService.CLEANING);

		assertEquals("{}", post("/bot/chat/send", "{\"user\":" + staff + ",\"requestId\":\"req-send\",\"message\":\"Toalhas a caminho\"}"));
		assertTrue(received("guest-send@c.io", "Equipe | Setor disse:\\n\\nToalhas a caminho"));
		assertEquals("req-send", blip.buckets.get("guest-send@c.io").getAsJsonObject().get("requestId").getAsString());
		assertTrue(blip.contexts.containsKey("guest-send%40c.io/stateid%40feedback"));
		assertEquals(staff, JTestServer.value("SELECT systemUserId FROM bot_message WHERE message = 'Toalhas a caminho'"));
		assertEquals(1, pushes("tk-guest-send@c.io"));
		// An unknown staff id, -1, gets an error body instead of {}.
		assertTrue(post("/bot/chat/send", "{\"user\":-1,\"requestId\":\"req-send\",\"message\":\"x\"}").contains("Usuário não autorizado"));
	}

	@Test
	public void staffSendsMessageToDistributionList() throws Exception {
		botUser("list-1@c.io", authorization("503", "CRUZ", 2, false, 0), "pt-BR", "503", "Cruz");
		// The guest joins the broadcast list only in the platform stub.
		blip.lists.computeIfAbsent("AVISOS.leucobot@broadcast.msging.net", name -> ConcurrentHashMap.newKeySet()).add("list-1@c.io");
		// The request has no bot user, only a distribution list, and the assertions below expect
		// the message stored under the request and a push to the list's member.
		JDatabase.execute("INSERT INTO bot_users_request (id, requestServiceId, status, distributionList) VALUES ('req-list', ?, 1, ?)",
				JRequestService.BROADCAST, "AVISOS.leucobot@broadcast.msging.net");
		Long staff = JTestServer.staff(JTestServer.section(null), "tk-staff-list");

		assertEquals("{}", post("/bot/chat/send", "{\"user\":" + staff + ",\"requestId\":\"req-list\",\"message\":\"Piscina fechada\"}"));
		assertEquals("req-list", JTestServer.value("SELECT botUsersRequestId FROM bot_message WHERE message = 'Piscina fechada'"));
		// One push is counted for the list member's token.
		assertEquals(1, pushes("tk-list-1@c.io"));
	}
}
