/*
 * Serves the endpoints the chatbot flow calls under /bot. These cover status and server-time
 * queries, checking a guest's last name and room, welcome messages after check-in, list moves and
 * goodbye messages on checkout, and push notifications. Each POST handler parses the body as a
 * JSON object and looks users up through JServiceLocator or JBotBlipUtil. The reply is a
 * set_attributes object, an empty JSON object, or a text built by JBotUtils.addResponseToJson when
 * the input is rejected. On/off switches read from JProperties decide whether check-in, checkout
 * and survey messages are sent.
 */
package com.obroro.leucobotapi.controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotapi.util.JBotFirebaseUtil;
import com.obroro.leucobotapi.util.JBotUtils;
import com.obroro.leucobotapi.util.JRequestUtils;
import com.obroro.leucobotcommons.commons.entity.JAuthorization;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.entity.JUser;
import com.obroro.leucobotcommons.commons.enums.EBotRole;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotcommons.commons.util.JConfig;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.ABotUserCriteria;
import com.obroro.leucobotmodel.model.criteria.AUserCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;

@Path("/bot")
public class JBotController {
	
	@GET
	@PermitAll
	@Path("/status")
	@Produces(MediaType.APPLICATION_JSON)
	public Response status() throws Exception {
		JsonObject response = new JsonObject();
		
		JConfig config = JConfig.getInstance();
				
		// Reports the API version, the project version and the current server time as an ISO
		// string from Joda DateTime.
		response.addProperty("version", config.getApiVersion());
		response.addProperty("time", new DateTime().toString());
		response.addProperty("versionName", config.getProjectVersion());
		
		return Response.ok(response.toString()).build();
	}
	
	@GET
	@PermitAll
	@Path("/time")
	@Produces(MediaType.APPLICATION_JSON)
	public Response time() {

		JsonObject response = new JsonObject();

		DateTime dateTime = new DateTime();

		// Hour and minute use the server's default time zone and are padded to two digits, so 9:05
		// becomes serverTime 09:05 inside set_attributes.
		int hourOfDay = dateTime.getHourOfDay();
		int minuteOfHour = dateTime.getMinuteOfHour();

		JsonObject attribute = new JsonObject();
		attribute.addProperty("serverTime",
				String.format("%02d", hourOfDay) + ":" + String.format("%02d", minuteOfHour));
		response.add("set_attributes", attribute);

		return Response.ok(response.toString()).build();
	}

	@POST
	@PermitAll
	@Produces(MediaType.APPLICATION_JSON)
	public Response verifyEmail(@Context ContainerRequestContext requestContext, String jsonString) throws Exception {
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		/* Retrieving user info from blip */
		JBotUser botUser = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());

		// The last name is upper-cased before validation, so silva and SILVA resolve the same way,
		// while the room is passed unchanged. The user's extras must contain both lastName and
		// room.
		JAuthorization auth = JBotUtils.validateAuth(
				botUser.getExtras().get("lastName").getAsString().toUpperCase(),
				botUser.getExtras().get("room").getAsString());

		if (auth == null) {

			JsonObject attribute = new JsonObject();
			// isAuth is the string 0 or 1, not a boolean.
			attribute.addProperty("isAuth", "0");
			response.add("set_attributes", attribute);
		} else {
			JsonObject attribute = new JsonObject();
			attribute.addProperty("isAuth", "1");			
			// Room number and role name are filled only when the authorization has a room.
			// Otherwise both are empty strings, so the keys are present either way.
			if (auth.getRoom() != null) {
				attribute.addProperty("roomNumber", auth.getRoom().getNumber());
				attribute.addProperty("authorization", auth.getRole().getName());
			} else {
				attribute.addProperty("roomNumber", "");
				attribute.addProperty("authorization", "");
			}
			
			// isManager carries the MANAGER role id for managers and 0 for everyone else, so a
			// caller can test it against zero.
			Long isManager = auth.getRole().equals(EBotRole.MANAGER) ? EBotRole.MANAGER.getId().longValue() : 0L; 				
			attribute.addProperty("isManager", isManager);			
			response.add("set_attributes", attribute);
		}

		return Response.ok(response.toString()).build();
	}

	@POST
	@PermitAll
	@Path("/checkin")
	@Produces(MediaType.APPLICATION_JSON)
	public Response checkin(@Context HttpServletRequest requestContext, String jsonString) throws Exception {
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		/* Retrieving user info from blip */
		JBotUser botUser = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
		// The id of the remotely fetched user is the key for the locally stored bot user, which
		// must also have an active authorization.
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(botUser.getId());

		if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

			JProperties props = JServiceLocator.getPropertyService().readAllProperties();
			// The welcome is sent only when the check-in switch reads exactly on, with the image
			// served from this application's base URL. On success the body is {}.
			if (props.getCheckinMessageStatus().equals("on")) {
				String img = JRequestUtils.getURL() + "/res/img/d/checkin.png";
				JBotBlipUtil.getInstance().sendWelcomeToUser(subscribedUser, img);
			}

		} else {
			response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");
		}

		return Response.ok(response.toString()).build();
	}

	@POST
	@PermitAll
	@Path("/maybe-later")
	@Produces(MediaType.APPLICATION_JSON)
	public Response maybeLater(@Context HttpServletRequest requestContext, String jsonString) throws Exception {
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		/* Retrieving user info from blip */
		JBotUser botUser = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(botUser.getId());

		if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

			JProperties props = JServiceLocator.getPropertyService().readAllProperties();
			if (props.getCheckinMessageStatus().equals("on")) {
				String img = JRequestUtils.getURL() + "/res/img/d/checkin.png";
				// Same checks and switch as checkin; only the message differs, via
				// sendWelcomeLater.
				JBotBlipUtil.getInstance().sendWelcomeLater(subscribedUser, img);
			}

		} else {
			response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");
		}

		return Response.ok(response.toString()).build();
	}

	@POST
	@PermitAll	
	@Path("/guest-checkout")
	@Produces(MediaType.APPLICATION_JSON)
	public Response userCheckout(String jsonString)
			throws Exception {
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();
		
		// id is an authorization id, and every bot user linked to it is checked out. An id with no
		// users does nothing and still returns 200.
		Long authId = json.get("id").getAsLong();
		
		Map<Long, Object> criteria = new HashMap<Long, Object>();
		criteria.put(ABotUserCriteria.AUTH_FK_EQ, authId);		
		List<JBotUser> users = JServiceLocator.getBotUserService().readByCriteria(criteria, null, null);		
		// Properties are read once, so every user in one call sees the same message and survey
		// switches.
		JProperties props = JServiceLocator.getPropertyService().readAllProperties();
		for (JBotUser user : users) {
			// Manager detection compares role names, and only managers are taken off the MANAGER
			// list.
			if (user.getAuthorization().getRole().getName().equals(EBotRole.MANAGER.getName())) {
				/* Removing users from list manager */
				JBotBlipUtil.getInstance().removeUserFromList("MANAGER", user);
			}

			/* Removing users from lists guests and communicates */			
			JBotBlipUtil.getInstance().removeUserFromList("GUESTS", user);
			// Every user, whatever the role, leaves GUESTS and COMMUNICATES and joins NAO-ATIVOS.
			JBotBlipUtil.getInstance().removeUserFromList("COMMUNICATES", user);
			/* Adding users to list nao-ativos */
			JBotBlipUtil.getInstance().addUserToList("NAO-ATIVOS", user);

			// When both switches are on, the checkout message is sent before the survey.
			if (props.getCheckoutMessageStatus().equals("on")) {
				JBotBlipUtil.getInstance().sendCheckoutMessage(user);
			}

			if (props.getCheckoutSurveyStatus().equals("on")) {				
				JBotBlipUtil.getInstance().sendSurveyToUser(user);
			}
						
		}

		return Response.ok().build();
	}

	@POST
	@PermitAll
	@Path("/pendency")
	@Produces(MediaType.APPLICATION_JSON)
	public Response sendPendencyNotification(@Context HttpServletRequest requestContext, String jsonString)
			throws Exception {
		
		List<JUser> users = new ArrayList<JUser>();

		Map<Long, Object> criteria = new HashMap<Long, Object>();		
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		String token = json.get("token").getAsString();
		Long sectionId = json.get("sectionId").getAsLong();
		// Candidates are all system users of the given section.
		criteria.put(AUserCriteria.SECTION_FK_EQ, sectionId);		
		
		List<JUser> userList = JServiceLocator.getUserService().readByCriteria(criteria, null, null);

		if (userList.size() > 0) {

			for (JUser user : userList) {

				// A user is kept when its stored token string does not contain the posted token,
				// so the device matching that substring is left out. The posted token is never
				// null here, so users without a token are kept.
				if (!(user.getToken() == null ? token == null : user.getToken().contains(token))) {
					users.add(user);
				}
			}

		}

		/* Sending push notification here */
		String icon = JRequestUtils.getURL() + "/res/img/d/notify.png";
		String sound = JRequestUtils.getURL() + "/res/sound/notification.mp3";
		JBotFirebaseUtil botFirebaseUtil = JBotFirebaseUtil.getInstance();
		// The push carries only a title, with empty body and redirect plus the notify icon and
		// sound from the base URL. An empty user list is still passed on.
		botFirebaseUtil.sendPushNotification(users, "ALERTA | EMPRÉSTIMO PENDENTE", "", "", icon, sound);
		
		return Response.ok().build();
	}
	
	@POST
	@PermitAll
	@Path("/notification")
	@Produces(MediaType.APPLICATION_JSON)
	public Response pushNotification(@Context HttpServletRequest requestContext, String jsonString)
			throws Exception {		
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		String token = json.get("token").getAsString();
		
		// token is a comma-separated list split into separate targets. An empty string gets the
		// Token inválido reply instead of a push.
		if (token != null && !token.isEmpty()) {
			
			/* Sending push notification here */
			String redirect = JRequestUtils.getURL() + "/chat";
			String icon = JRequestUtils.getURL() + "/res/img/d/notify.png";
			JBotFirebaseUtil.getInstance().sendPushNotification(token.split(","), "Nova mensagem recebida", "Você recebeu uma nova mensagem no chat", redirect, icon);
		} else {
			response = JBotUtils.addResponseToJson(Response.Status.OK, "Token inválido");
		}		
		
		return Response.ok(response.toString()).build();
	}
	
	@POST
	@PermitAll
	@Path("/list")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUsersFromList(@Context HttpServletRequest requestContext, String jsonString)
			throws Exception {		
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		String list = json.get("list").getAsString();
		
		if (list != null && !list.isEmpty()) {
			List<JBotUser> users = JBotBlipUtil.getInstance().getUserFromList(list);
			// The TypeToken keeps the List<JBotUser> element type for Gson, so users is serialized
			// as an array of user objects.
			response.add("users", new Gson().toJsonTree(users, new TypeToken<List<JBotUser>>() {}.getType()));			 
		} else {
			response = JBotUtils.addResponseToJson(Response.Status.OK, "Lista inválida");
		}
		
		return Response.ok(response.toString()).build();
	}
	
}
