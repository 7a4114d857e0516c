/*
 * Runs one stored message through the set, get and delete methods that /bot/message dispatches on,
 * then reads bot_message directly to confirm the row is gone. The set body carries the message
 * object as a JSON string rather than a nested object. get answers with the stored object under
 * resource.
 */
package com.obroro.leucobotapi;

import static com.obroro.leucobotapi.JTestServer.post;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

public class JBotMessageControllerTest {

	@BeforeClass
	public static void deploy() throws Exception {
		JTestServer.start();
	}

	@Test
	public void setGetAndDeleteMessage() throws Exception {
		JsonObject message = new JsonObject();
		message.addProperty("id", "msg-1");
		message.addProperty("message", "Olá");
		JsonObject set = new JsonObject();
		set.addProperty("id", "msg-1");
		set.addProperty("method", "set");
		set.addProperty("uri", "/messages");
		set.addProperty("message", message.toString());
		assertEquals("{}", post("/bot/message", set.toString()));

		String get = post("/bot/message", "{\"id\":\"msg-1\",\"method\":\"get\",\"uri\":\"/messages\"}");
		assertEquals("Olá", JsonParser.parseString(get).getAsJsonObject().getAsJsonObject("resource").get("message").getAsString());

		assertEquals("{}", post("/bot/message", "{\"id\":\"msg-1\",\"method\":\"delete\",\"uri\":\"/messages\"}"));
		assertEquals(0L, JTestServer.value("SELECT COUNT(*) FROM bot_message WHERE id = 'msg-1'"));
	}
}
