/*
 * Relays chat messages between guests and managers on an existing guest request and stores each
 * one as a JBotMessage. receive handles messages that come from the bot side. It looks up the bot
 * user and the request, sends a push notification about the request's service, forwards the text
 * to every manager or back to the guest depending on role, then saves the message. send handles
 * messages written by a system user. It marks the request PENDING, saves the message, delivers the
 * formatted text through JBotBlipUtil and sends a notification to the device tokens it collects.
 */
package com.obroro.leucobotapi.controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotapi.util.JBotUtils;
import com.obroro.leucobotapi.util.JRequestUtils;
import com.obroro.leucobotcommons.commons.entity.JBotMessage;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.entity.JBotUsersRequest;
import com.obroro.leucobotcommons.commons.entity.JRequestService;
import com.obroro.leucobotcommons.commons.entity.JUser;
import com.obroro.leucobotcommons.commons.enums.EBotChannel;
import com.obroro.leucobotcommons.commons.enums.EBotRole;
import com.obroro.leucobotcommons.commons.enums.EMessageType;
import com.obroro.leucobotcommons.commons.enums.ERequestStatus;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.ABotUserCriteria;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

@Path("/bot/chat")
public class JBotAnswerController {

	/**
	 * Only send writes to this logger, recording which system user messaged which guest or
	 * distribution list.
	 */
	private final Logger LOGGER = Logger.getLogger(JBotAnswerController.class);

	@POST
	@PermitAll
	@Produces(MediaType.APPLICATION_JSON)
	public Response receive(@Context ContainerRequestContext requestContext, String jsonString) throws Exception {
		// The body is read field by field: user first, requestId only once the user is authorized,
		// and message only once the request exists. A missing field at any of these steps makes
		// get return null and the call fails.
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		/* getting current user authorization */
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(json.get("user").getAsString());
		// Only a bot user with a linked authorization may post. Anyone else gets an OK response
		// carrying the unauthorized text, not an HTTP error status.
		if (subscribedUser != null && subscribedUser.getAuthorization() != null) {

			/* getting current user request */
			String requestId = json.get("requestId").getAsString();
			JBotUsersRequest botUsersRequest = JServiceLocator.getBotUsersRequestService().readById(requestId);

			// A request id that no longer resolves is answered with the text saying the action is
			// already finished, and nothing is stored.
			if (botUsersRequest != null) {

				String description = json.get("message").getAsString();
				JBotMessage botMessage = new JBotMessage();
				// The timestamp is epoch milliseconds from the server clock.
				botMessage.setDateTime(new Date().getTime());
				botMessage.setMessageType(EMessageType.MESSAGE.getValue());
				botMessage.setMessage(description);
				botMessage.setBotUsersRequest(botUsersRequest);
				String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";
				// This push goes out for every message on an existing request, before the role
				// check, so it is sent even when neither forwarding branch below matches. The
				// title is the service name after the new-message label, and the click target is
				// the guest requests page.
				new JBotRequestServiceController().sendPushNotification(
						botUsersRequest.getRequestService().getId(), 
						"Nova mensagem | " + botUsersRequest.getRequestService().getName(), 
						description, 
						redirect);
				/*
				 * Checking if current user is a guest and if request is for the managers - if so,
				 * send message to all managers
				 */
				if (botUsersRequest.getRequestService().getId().equals(JRequestService.MANAGER)
						&& !subscribedUser.getAuthorization().getRole().equals(EBotRole.MANAGER)) {

					/* Setting guest blip user as message author */
					botMessage.setBotUser(subscribedUser);
					// The guest is recorded as the bot-user author, and the text is fanned out to
					// every MANAGER bot user.
					sendMessageToManagers(botUsersRequest, description);

				}
				/*
				 * Checking if current user is a manager and if request is for the managers - if so,
				 * send messages to guest
				 */
				else if (subscribedUser.getAuthorization().getRole().equals(EBotRole.MANAGER)
						&& botUsersRequest.getRequestService().getId().equals(JRequestService.MANAGER)) {

					/* Setting manager leucobot user as message author */
					botMessage.setSystemUser(subscribedUser.getAuthorization().getUser());
					// Here the author is the system user behind the manager's authorization, and
					// the reply goes to the request's bot user. If neither branch matches, for
					// example on a non-manager service, the message is still saved below with no
					// author set.
					sendMessageToGuest(subscribedUser, botUsersRequest, description);
				}

				/* Saving message */
				JServiceLocator.getBotMessageService().create(botMessage);

			} else {
				JsonObject obj = new JsonObject();
				obj.addProperty("text",
						"Ops! Essa ação já foi finalizada em nosso sistema, por favor, faça uma nova.");

				JsonArray arr = new JsonArray();
				arr.add(obj);

				// The reply shape is a messages array of text objects, e.g.
				// {"messages":[{"text":"Ops! ..."}]}.
				response.add("messages", arr);
			}
		} else {
			// addResponseToJson replaces the empty response object, so this branch returns only
			// what that helper builds.
			response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");
		}

		// A relayed message returns an empty JSON object, {}.
		return Response.ok(response.toString()).build();
	}

	@POST
	@PermitAll
	@Path("/send")
	@Produces(MediaType.APPLICATION_JSON)
	public Response send(@Context ContainerRequestContext requestContext, String jsonString) throws Exception {
		// Here user is a numeric system user id, unlike receive, where it is a bot user id string.
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();

		JUser systemUser = JServiceLocator.getUserService().readById(json.get("user").getAsLong());

		if (systemUser != null) {

			String requestId = json.get("requestId").getAsString();
			JBotUsersRequest botUsersRequest = JServiceLocator.getBotUsersRequestService().readById(requestId);

			if (botUsersRequest != null) {
				String logDescription = "Usuário: " + systemUser.getName() + " enviou uma mensagem para hóspede: "
						+ (botUsersRequest.getBotUser() != null ? botUsersRequest.getBotUser().getName() : botUsersRequest.getDistributionList());
				LOGGER.info(logDescription);

				/* Updating status of request */
				botUsersRequest.setStatus(ERequestStatus.PENDING.getValue());
				// The status change is persisted before the message is stored or delivered, so it
				// is already saved if a later step throws.
				JServiceLocator.getBotUsersRequestService().update(botUsersRequest);

				String description = json.get("message").getAsString();
				JBotMessage botMessage = new JBotMessage();
				botMessage.setMessage(description);
				botMessage.setDateTime(new Date().getTime());
				botMessage.setMessageType(EMessageType.MESSAGE.getValue());
				botMessage.setBotUsersRequest(botUsersRequest);

				/* Setting leucobot system user as message author */
				botMessage.setSystemUser(systemUser);
				// The message is saved before any delivery, so a failure while sending to the bot
				// platform still leaves it in the history.
				JServiceLocator.getBotMessageService().create(botMessage);

				/* Sending message to blip */
				String feedback = botUsersRequest.getRequestService().getName().toUpperCase() + "\n";
				// The guest sees the service name in upper case on the first line, then the
				// author's name and section followed by disse:, a blank line and the text. For
				// service Room and text Ok this gives ROOM, Name | Section disse:, blank line, Ok.
				feedback += botMessage.getSystemUser().getName() + " | "
						+ botMessage.getSystemUser().getSection().getName() + " disse:\n\n";
				feedback += description;

				if (botUsersRequest.getBotUser() != null) {
					// Only a request with a bot user gets the direct message, the requestId
					// written to that user's bucket and the redirect to the fixed block id. A
					// request without a bot user skips all three.
					JBotBlipUtil.getInstance().sendMessageToUser(feedback, botUsersRequest.getBotUser());

					/* Saving requestId on user's blip bucket */
					JBotBlipUtil.getInstance().saveOnUserBucket("requestId", botUsersRequest.getId(), botUsersRequest.getBotUser());

					/* Redirecting user to feedback block */
					JBotBlipUtil.getInstance().redirectUserToBlock("4bc013b2-8f99-4af1-9e68-72dd2183c8d8", botUsersRequest.getBotUser());
				}

				List<String> tokenList = new ArrayList<String>();

				// Tokens come from one of two sources. One is the request's bot user, when it is
				// not on the MESSENGER channel and no distribution list is set. The other is every
				// member of the distribution list, when there is no bot user. A request with both,
				// or with a MESSENGER user, collects nothing and sends no notification.
				if (botUsersRequest.getBotUser() != null
						&& !botUsersRequest.getBotUser().getSource().equals(EBotChannel.MESSENGER.getValue())
						&& botUsersRequest.getDistributionList() == null) {
					// extras is parsed as JSON, and its token field holds a comma-separated list.
					// Each entry is kept as is, without trimming.
					JsonObject jsonObj = new Gson().fromJson(botUsersRequest.getBotUser().getExtras(), JsonObject.class);
					for (String string : jsonObj.get("token").getAsString().split(",")) {
						tokenList.add(string);
					}

				} else if (botUsersRequest.getBotUser() == null && botUsersRequest.getDistributionList() != null) {

					List<JBotUser> users = JServiceLocator.getBotUserService()
							.getUsersByList(botUsersRequest.getDistributionList());

					for (JBotUser user : users) {
						JsonObject jsonObj = new Gson().fromJson(user.getExtras(), JsonObject.class);
						for (String string : jsonObj.get("token").getAsString().split(",")) {
							tokenList.add(string);
						}
					}

				}

				if (tokenList.size() > 0) {
					String token = tokenList.get(0);

					for (int i = 1; i < tokenList.size(); i++) {
						// The tokens are joined back with commas, so users holding a and b,c
						// produce a,b,c, passed to sendNotification as one string.
						token = token + "," + tokenList.get(i);
					}					
					JServiceLocator.getBotMessageService().sendNotification(token);
				}
			} else {
				JsonObject obj = new JsonObject();
				obj.addProperty("text",
						"Ops! Essa ação já foi finalizada em nosso sistema, por favor, faça uma nova.");

				JsonArray arr = new JsonArray();
				arr.add(obj);

				response.add("messages", arr);
			}

		} else {
			response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");
		}

		return Response.ok(response.toString()).build();
	}

	/**
	 * Builds one text (header, then the request's guest name and role name, then the description)
	 * and sends it to each bot user whose role is MANAGER. It also writes the requestId to each
	 * manager's bucket and redirects each to the same block. An empty manager list sends nothing.
	 */
	public void sendMessageToManagers(JBotUsersRequest userRequest, String description) throws Exception {
		
		String message =  "FEEDBACK PARA GERÊNCIA\n";
		message += userRequest.getBotUser().getName() + " | " + userRequest.getBotUser().getAuthorization().getRole().getName()
				+ " disse:\n\n";
		message += description;
		
		Map<Long, Object> criteria = new HashMap<Long, Object>();
		criteria.put(ABotUserCriteria.ROLE_EQ, EBotRole.MANAGER.getId());
		List<JBotUser> botUsers = JServiceLocator.getBotUserService().readByCriteria(criteria, null, null);
		
		for (JBotUser user : botUsers) {
			
			JBotBlipUtil.getInstance().sendMessageToUser(message, user);
			/* Saving requestId on user's blip bucket */
			JBotBlipUtil.getInstance().saveOnUserBucket("requestId", userRequest.getId(), user);

			/* Redirecting user to feedback block */
			JBotBlipUtil.getInstance().redirectUserToBlock("4bc013b2-8f99-4af1-9e68-72dd2183c8d8", user);
		}				
	}

	/**
	 * Sends a manager's reply to the request's bot user, labelling the author with the manager's
	 * name and GERENTE. It then repeats the requestId bucket write and block redirect used
	 * elsewhere. Finally it notifies that user's comma-separated tokens, so the user's extras must
	 * hold a token field.
	 */
	public void sendMessageToGuest(JBotUser manager, JBotUsersRequest userRequest, String description) throws Exception {
		/* Sending message to blip */
		String feedback = "FEEDBACK PARA GERÊNCIA "; 
		feedback += "\n";
		feedback += manager.getName() + " | GERENTE" + " disse:\n\n";
		feedback += description;

		JBotBlipUtil.getInstance().sendMessageToUser(feedback, userRequest.getBotUser());

		/* Saving requestId on user's blip bucket */
		JBotBlipUtil.getInstance().saveOnUserBucket("requestId", userRequest.getId(), userRequest.getBotUser());

		/* Redirecting user to feedback block */
		JBotBlipUtil.getInstance().redirectUserToBlock("4bc013b2-8f99-4af1-9e68-72dd2183c8d8", userRequest.getBotUser());

		
		List<String> tokenList = new ArrayList<String>();
		JsonObject jsonObj = new Gson().fromJson(userRequest.getBotUser().getExtras(), JsonObject.class);
		for (String string : jsonObj.get("token").getAsString().split(",")) {
			tokenList.add(string);
		}
		
		if (tokenList.size() > 0) {
			String token = tokenList.get(0);
			
			for (int i = 1; i < tokenList.size(); i++) {
				token = token + "," + tokenList.get(i);
			}
			
			
			JServiceLocator.getBotMessageService().sendNotification(token);
		}
	}
}
