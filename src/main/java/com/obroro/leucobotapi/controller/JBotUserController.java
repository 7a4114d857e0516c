/*
 * Exposes three JSON POST endpoints under /bot/user for registering, looking up and updating chat
 * bot users. Each endpoint parses the raw request body with Gson and reaches persistence only
 * through JServiceLocator services. A new user is stored only when an active authorization matches
 * the room and upper-cased last name from the user's extras and has not passed its checkout
 * deadline. That deadline rule (non-expirable, or checkout plus the default checkout time of day
 * still in the future) is applied in both create and read. Update merges request fields over data
 * fetched from Blip, then writes the result to Blip first and to the bot database second.
 */
package com.obroro.leucobotapi.controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotapi.util.JBotUtils;
import com.obroro.leucobotcommons.commons.entity.JAuthorization;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.enums.EBotChannel;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.AAuthorizationCriteria;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.joda.time.LocalTime;

@Path("/bot/user")
public class JBotUserController {

	/**
	 * Salva um novo usuário.
	 * 
	 * @param jsonString JSON com os dados do usuário.
	 * @return Response
	 */
	@POST
	@PermitAll
	@Path("/create")
	@Produces(MediaType.APPLICATION_JSON)
	public Response create(String jsonString) throws Exception {
		// The body must be a JSON object, or getAsJsonObject throws.
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();
		// The nested "user" member is re-serialized and handed to the user service's deserializer.
		// A body without "user" makes json.get return null, so toString throws here.
		JBotUser user = JServiceLocator.getBotUserService().deserialize(json.get("user").toString());
		// The deserialized id decides the path: a stored match means an update, and no match means
		// an authorization check before creating.
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(user.getId());
		
		if(subscribedUser == null) {
			Map<Long, Object> criteria = new HashMap<Long, Object>();
			criteria.put(AAuthorizationCriteria.ACTIVE_EQ, true);
			// The extras object must carry "room" and "lastName" strings, or get returns null and
			// this call throws. The last name is upper-cased and filed under the EMAIL_EQ key.
			criteria.put(AAuthorizationCriteria.ROOM_NUMBER_EQ, user.getExtras().get("room").getAsString());
			// TODO: Pensar em uma melhor maneira de fazer a validação do usuário.
			criteria.put(AAuthorizationCriteria.EMAIL_EQ, user.getExtras().get("lastName").getAsString().toUpperCase());
			List<JAuthorization> authList = JServiceLocator.getAuthorizationService().readByCriteria(criteria, null, null);
			// With a default checkout time of 12:00, getMillisOfDay is 43,200,000. The
			// authorization then stays usable until 12 hours past its stored checkout value.
			LocalTime checkoutHour = new LocalTime(JServiceLocator.getPropertyService().readAllProperties().getDefaultCheckoutTime());
			
			// Only the first matching authorization is considered. An empty list, or an expirable
			// one whose deadline has passed, falls to the error branch.
			if(authList.size() > 0 && (!authList.get(0).getIsExpirable() || (authList.get(0).getCheckout() + checkoutHour.getMillisOfDay()) > System.currentTimeMillis())) {
				user.setAuthorization(authList.get(0));
			}
			else{
				response.addProperty("error", "Usuário não autorizado");
				// The request is rejected with HTTP 500 and an "error" message, and no user is
				// created.
				return Response.serverError().entity(response.toString()).build();
			}
			
			JServiceLocator.getBotUserService().create(user);
		}
		else{
			// A returning user keeps the authorization already stored. Whatever the deserialized
			// user carried is overwritten before the update.
			user.setAuthorization(subscribedUser.getAuthorization());
			JServiceLocator.getBotUserService().update(user);
		}
		
		// On success the body is the empty object "{}".
		return Response.ok(response.toString()).build();
	}
	
	/**
	 * Busca usuário pelo id ou valida e envia sua autorização.
	 * 
	 * @param jsonString JSON com os dados do usuário.
	 * @return Response
	 */
	@POST
	@PermitAll
	@Path("/read")
	@Produces(MediaType.APPLICATION_JSON)
	public Response read(String jsonString) throws Exception {
		// An "id" member takes precedence over "lastName". A body with neither returns "{}".
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		JsonObject response = new JsonObject();
		
		if(json.has("id")) {
			JBotUser user = JServiceLocator.getBotUserService().readById(json.get("id").getAsString());
			
			if(user != null) {
				// The user is serialized to a JSON string and stored as a string property. Clients
				// therefore receive escaped JSON text, not a nested object.
				response.addProperty("user", new Gson().toJson(user));
			}
		}
		else if(json.has("lastName")) {
			Map<Long, Object> criteria = new HashMap<Long, Object>();
			criteria.put(AAuthorizationCriteria.ACTIVE_EQ, true);
			// A "room" member is required whenever "lastName" is present.
			criteria.put(AAuthorizationCriteria.ROOM_NUMBER_EQ, json.get("room").getAsString());
			criteria.put(AAuthorizationCriteria.EMAIL_EQ, json.get("lastName").getAsString().toUpperCase());
			List<JAuthorization> authList = JServiceLocator.getAuthorizationService().readByCriteria(criteria, null, null);
			
			if(authList.size() > 0) {
				JAuthorization auth = authList.get(0);
				JProperties props = JServiceLocator.getPropertyService().readAllProperties();
				LocalTime checkoutHour = new LocalTime(props.getDefaultCheckoutTime());
				
				// This is the same deadline test as in create. The auth is returned only if it is
				// non-expirable or its checkout plus the default checkout time of day is still
				// ahead of now.
				if(!auth.getIsExpirable() || (auth.getIsExpirable() && (auth.getCheckout() + checkoutHour.getMillisOfDay()) > System.currentTimeMillis())) {
					response.addProperty("auth", new Gson().toJson(auth));
					
					if(auth.getUsers() != null && !auth.getUsers().isEmpty()){
						// TODO: Existe a possibilidade de usuário ter outro perfil além do original.
						for(JBotUser user: auth.getUsers()) {
							// Each BLIP_CHAT user found overwrites the "user" property. When
							// several match, the last one in the list is returned.
							if(user.getSource() != null && user.getSource().equals(EBotChannel.BLIP_CHAT.getValue())) {
								response.addProperty("user", new Gson().toJson(user));
							}
						}
					}
				}
			}
		}
		
		// The response is always 200, whether or not anything was found.
		return Response.ok(response.toString()).build();
	}
	
	/**
	 * Atualiza os dados do usuário no Blip e no banco de dados do bot.
	 * 
	 * @param jsonString JSON com os campos que serão salvos.
	 * @return Response
	 * @throws Exception 
	 */
	@POST
	@PermitAll
	@Path("/update")
	@Produces(MediaType.APPLICATION_JSON)
	public Response update(@Context HttpServletRequest requestContext, String jsonString) throws Exception {
		JsonObject response = new JsonObject();
		JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
		// "user" is a string passed to JBotBlipUtil. The id of the Blip record it returns is used
		// for the database lookup.
		JBotUser botUser = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
		// "fields" must be a JSON object, or getAsJsonObject throws.
		JsonObject fields = json.get("fields").getAsJsonObject();
		
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(botUser.getId());
		if(subscribedUser != null) {
			// For each attribute, a value in "fields" wins; otherwise the value fetched from Blip
			// replaces the stored one. Setting "identity" changes the id that the following update
			// writes under.
			if(fields.has("identity")) { subscribedUser.setId(fields.get("identity").getAsString()); }
			else{ subscribedUser.setId(botUser.getId()); }
			if(fields.has("name")) { subscribedUser.setName(fields.get("name").getAsString()); }
			else{ subscribedUser.setName(botUser.getName()); }
			if(fields.has("address")) { subscribedUser.setAddress(fields.get("address").getAsString()); }
			else{ subscribedUser.setAddress(botUser.getAddress()); }
			if(fields.has("city")) { subscribedUser.setCity(fields.get("city").getAsString()); }
			else{ subscribedUser.setCity(botUser.getCity()); }
			if(fields.has("email")) { subscribedUser.setEmail(fields.get("email").getAsString()); }
			else{ subscribedUser.setEmail(botUser.getEmail()); }
			if(fields.has("source")) { subscribedUser.setSource(fields.get("source").getAsString()); }
			else{ subscribedUser.setSource(botUser.getSource()); }
			if(fields.has("phoneNumber")) { subscribedUser.setPhoneNumber(fields.get("phoneNumber").getAsString()); }
			else{ subscribedUser.setPhoneNumber(botUser.getPhoneNumber()); }
			if(fields.has("photoUri")) { subscribedUser.setPhotoUri(fields.get("photoUri").getAsString()); }
			else{ subscribedUser.setPhotoUri(botUser.getPhotoUri()); }
			if(fields.has("cellPhoneNumber")) { subscribedUser.setCellPhoneNumber(fields.get("cellPhoneNumber").getAsString()); }
			else{ subscribedUser.setCellPhoneNumber(botUser.getCellPhoneNumber()); }
			if(fields.has("gender")) { subscribedUser.setGender(fields.get("gender").getAsString()); }
			else{ subscribedUser.setGender(botUser.getGender()); }
			if(fields.has("timezone")) { subscribedUser.setTimezone(fields.get("timezone").getAsString()); }
			else{ subscribedUser.setTimezone(botUser.getTimezone()); }
			if(fields.has("culture")) { subscribedUser.setCulture(fields.get("culture").getAsString()); }
			else{ subscribedUser.setCulture(botUser.getCulture()); }
			if(fields.has("extras")) { 
				// When "extras" is present but is not an object, the stored extras stay unchanged;
				// neither the request nor Blip is used.
				if(fields.get("extras").isJsonObject()) { subscribedUser.setExtras(fields.get("extras").getAsJsonObject()); }
			}
			else{ subscribedUser.setExtras(botUser.getExtras()); }
			if(fields.has("group")) { subscribedUser.setGroup(fields.get("group").getAsString()); }
			else{ subscribedUser.setGroup(botUser.getGroup()); }
			
			// Atualiza no Blip
			JBotBlipUtil.getInstance().setUserInfo(subscribedUser);
			// Atualiza no Banco de Dados do Bot
			JServiceLocator.getBotUserService().update(subscribedUser);
		}
		else {
			// An unknown user still gets HTTP 200. The body reports status 200 and the message.
			response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");
		}
		
		return Response.ok(response.toString()).build();
	}
}
