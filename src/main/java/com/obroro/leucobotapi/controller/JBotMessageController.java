/*
 * Runs message-store commands from one JSON body. get returns the stored message under resource,
 * set deserializes the message string and creates it, and delete removes the message with the
 * given id.
 */
package com.obroro.leucobotapi.controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotcommons.commons.entity.JBotMessage;
import com.obroro.leucobotmodel.model.JServiceLocator;

import javax.annotation.security.PermitAll;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/bot/message")
public class JBotMessageController {

	@POST
	@PermitAll
	@Produces(MediaType.APPLICATION_JSON)
	public Response create(String jsonString) throws Exception {
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		// id, method and uri are all read before dispatch, so each must be present even for set.
		// An unknown method does nothing and returns {}.
		String id = json.get("id").getAsString();
		String method = json.get("method").getAsString();
		String uri = json.get("uri").getAsString();

		switch (method) {
		case "get":
			JsonObject obj = new Gson().toJsonTree(JServiceLocator.getBotMessageService().readById(id))
					.getAsJsonObject();
			response.add("resource", obj);
			break;
		case "set":
			JBotMessage message = JServiceLocator.getBotMessageService().deserialize(json.get("message").getAsString());
			JServiceLocator.getBotMessageService().create(message);
			break;
		case "delete":
			JServiceLocator.getBotMessageService().delete(id);
			break;
		}

		return Response.ok(response.toString()).build();
	}
	
}
