/*
 * Builds JSON envelopes for the BLiP messaging service (msging.net) and posts them with the bot
 * token as the Authorization header. Immediate chat messages go to the messages endpoint.
 * Broadcast-list, contact, bucket, context and scheduler operations go to the commands endpoint as
 * method/uri commands. Every method reads the static property snapshot that getInstance loads on
 * its first call, so getInstance must run before any method is used. User-facing text branches on
 * the user's culture: Portuguese, then English, and anything else gets Spanish. Cart, checkout and
 * survey flows also send a push through the bot message service, using the comma-separated tokens
 * in the user's extras; the survey push is deferred on a shared daemon timer.
 */
package com.obroro.leucobotapi.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obroro.apiclient.JAPIClient;
import com.obroro.apiclient.Response;
import com.obroro.leucobotcommons.commons.entity.JBotDefaultPhoto;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.entity.JBotUsersRequest;
import com.obroro.leucobotcommons.commons.entity.JCartItens;
import com.obroro.leucobotcommons.commons.entity.JCartType;
import com.obroro.leucobotcommons.commons.enums.EBotRole;
import com.obroro.leucobotcommons.commons.enums.EDefaultPhoto;
import com.obroro.leucobotcommons.commons.enums.ELanguage;
import com.obroro.leucobotcommons.commons.enums.EPropertyKey;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotcommons.commons.util.JConfig;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.ABotUserCriteria;
import com.obroro.leucobotmodel.model.criteria.ADefaultPhotoCriteria;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class JBotBlipUtil {

	/**
	 * Instance logger; in the shown code it is written only by sendMessageToUser, to record
	 * whether the send returned 202.
	 */
	private final Logger LOGGER = Logger.getLogger(JBotBlipUtil.class);

	/**
	 * Lazily created single instance; it is assigned only inside the synchronized getInstance, so
	 * it is set at most once.
	 */
	private static JBotBlipUtil instance = null;
	/**
	 * Property snapshot read once, on the first getInstance call, and never reloaded afterwards.
	 * Values taken from it, such as the bot token, bot id, check-in and checkout texts and the
	 * check-in delay in sendWelcomeLater, keep their startup values. sendWelcomeToUser and
	 * sendSurveyToUser instead query the property service on every call, so edits to their keys
	 * take effect at once.
	 */
	private static JProperties props = null;
	/**
	 * Daemon timer, so pending survey pushes never keep the JVM alive and are lost on shutdown.
	 * One background thread runs all scheduled SendSurveyNotification tasks in turn, so a slow
	 * task delays the ones queued after it.
	 */
	private static final Timer SURVEY_TIMER = new Timer(true);

	/**
	 * Exposes the shared snapshot; it is still null if getInstance has not yet been called.
	 */
	public JProperties getProps() {
		return props;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private JBotBlipUtil() { }

	/**
	 * Synchronized on the class, so two threads racing on the first call cannot create two
	 * instances or load the properties twice.
	 */
	public static synchronized JBotBlipUtil getInstance() {
		if (instance == null) {
			instance = new JBotBlipUtil();
			// Loaded only together with the first instance creation; later calls return the cached
			// instance without touching the property service.
			props = JServiceLocator.getPropertyService().readAllProperties();
		}
		return instance;
	}

	/**
	 * Single exit point for every outbound call. It posts the JSON to the given URL, puts the
	 * authorization string into the header unchanged (every caller passes props.getBotToken()),
	 * and waits synchronously for the response. Any exception from the client propagates to the
	 * caller, which then skips its remaining steps.
	 */
	private Response sendRequest(JsonObject json, String authorization, String url) throws Exception {

		return new JAPIClient(url).header("Authorization", authorization).post(json).sync();

	}

	/**
	 * Sends a localized summary of a submitted cart as a one-option select message and then pushes
	 * a notification. For a Portuguese user, an extra-items cart and two lines (quantities 2 and
	 * 1), the text is "Seu pedido de itens extras foi enviado com sucesso às 14:05.\n" followed by
	 * "\n• x2 - <name>" and "\n• x1 - <name>", with each name in the user's language.
	 */
	public void sendCartNotification(JBotUser user, Long cartType, List<JCartItens> itens) throws Exception {

		String description = null;
		String type = null;
		// Uses the server's default time zone, unlike the scheduling methods below, which work in
		// UTC.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Zero-padded 24-hour clock, so 9:05 in the morning becomes "09:05" and 21:05 becomes
		// "21:05".
		String time = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

		// The culture is matched with equals against the language code names, so a null culture
		// throws a NullPointerException here. Any code other than the Portuguese and English ones
		// falls through to the Spanish branch.
		if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {

			// Objects.equals compares the boxed Long values by value and does not throw when
			// cartType is null.
			if (Objects.equals(cartType, JCartType.CART_EXTRA)) {
				type = "itens extras";
			} else if (Objects.equals(cartType, JCartType.CART_RESTAURANT)) {
				type = "restaurante";
			}

			description = "Seu pedido de " + type + " foi enviado com sucesso às " + time + ".\n";

			// Each item adds a newline and then a bullet line, so an empty list leaves only the
			// header sentence and its trailing newline.
			for (int i = 0; i < itens.size(); i++) {
				description += "\n";
				description += "• x" + itens.get(i).getQuantity() +  " - " + itens.get(i).getItem().getNamePortuguese();
			}

		} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {

			if (Objects.equals(cartType, JCartType.CART_EXTRA)) {
				type = "extra items";
			} else if (Objects.equals(cartType, JCartType.CART_RESTAURANT)) {
				type = "restaurant";
			}

			description = "Your "+ type +" order was success sent at " + time + ".\n";

			for (int i = 0; i < itens.size(); i++) {
				description += "\n";
				description += "• x" + itens.get(i).getQuantity() +  " - " + itens.get(i).getItem().getNameEnglish();
			}

		} else { //Spanish

			if (Objects.equals(cartType, JCartType.CART_EXTRA)) {
				type = "elementos extras";
			} else if (Objects.equals(cartType, JCartType.CART_RESTAURANT)) {
				type = "restaurante";
			}

			description = "Tu "+ type +" se envió con éxito a las " + time + ".\n";

			for (int i = 0; i < itens.size(); i++) {
				description += "\n";
				description += "• x" + itens.get(i).getQuantity() +  " - " + itens.get(i).getItem().getNameSpanish();
			}

		}
		
		// The same map is reused further down after clear(), so it is always emptied before new
		// criteria are added.
		Map<Long, Object> criteria = new HashMap<>();
		criteria.put(ADefaultPhotoCriteria.NAME_EQ, EDefaultPhoto.DEFAULT_PHOTO_CART_RESUME.getName());
		List<JBotDefaultPhoto> listDefaultPhoto = JServiceLocator.getDefaultPhotoService().readByCriteria(criteria, null, null);
		
		String aspectRatio;
		
		// Takes the aspect ratio from the first stored photo with this name, and falls back to the
		// enum's built-in value when the lookup returns null or an empty list.
		if (listDefaultPhoto != null && !listDefaultPhoto.isEmpty())
			aspectRatio = listDefaultPhoto.get(0).getAspectRatio();
		else
			aspectRatio = EDefaultPhoto.DEFAULT_PHOTO_CART_RESUME.getAspectRatio();	

		// The nested objects are attached to their parents before they are filled. This works
		// because Gson's add stores a reference to the same JsonObject or JsonArray, so later
		// addProperty calls still show up in the parent. The extra indentation below mirrors the
		// JSON nesting.
		JsonObject json = new JsonObject();
		JsonObject jsonResourceMessageContent = new JsonObject();
		JsonArray jsonResourceMessageContentItens = new JsonArray();
		JsonObject jsonResourceMessageContentItensItem = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValue = new JsonObject();
		JsonArray jsonResourceMessageContentItensItemValueOptions = new JsonArray();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();

		criteria.clear();
		criteria.put(ABotUserCriteria.ROLE_EQ, EBotRole.MANAGER.getId());

			// The current epoch milliseconds serve as the envelope id.
			json.addProperty("id", new Date().getTime());
			json.addProperty("to", user.getId());
			json.addProperty("type", "application/vnd.lime.collection+json");
			json.add("content", jsonResourceMessageContent);
				jsonResourceMessageContent.addProperty("itemType", "application/vnd.lime.container+json");
				jsonResourceMessageContent.add("items", jsonResourceMessageContentItens);
					jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
					jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.select+json");
					jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
						jsonResourceMessageContentItensItemValue.addProperty("text", description);
						jsonResourceMessageContentItensItemValue.add("options", jsonResourceMessageContentItensItemValueOptions);
							jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
								// The option sends back the JSON value {"action":"Menu"} and
								// carries the "Back to main menu" label in the user's language.
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "1");
								if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Voltar ao menu inicial");
								} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Back to main menu");
								} else {
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Volver al menú principal");
								}
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-message-action+json");
								jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
									jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "Menu");

			// The chat message is sent before the push, so if this call throws, no push is
			// attempted.
			sendRequest(json, props.getBotToken(), "https://msging.net/messages");
			
		List<String> tokenList = new ArrayList<String>();
		// The extras must contain a string under "token"; if the key is missing, get returns null
		// and getAsString throws.
		JsonObject jsonObj = new Gson().fromJson(user.getExtras(), JsonObject.class);
		for (String string : jsonObj.get("token").getAsString().split(",") ) {
			tokenList.add(string);
		}
		// String.split drops trailing empty pieces, so "a,b," yields ["a","b"] and is rejoined as
		// "a,b". An input of "," yields an empty array, and this guard then skips the push. A
		// plain "a" is passed through unchanged.
		if(tokenList.size() > 0) {
			String token = tokenList.get(0);
			for (int i = 1; i < tokenList.size(); i++) {
				token += "," + tokenList.get(i);
			}
			JServiceLocator.getBotMessageService().sendNotification(token);
		}

	}

	/**
	 * Remove user from Broadcast list on BLiP.
	 * @param list
	 * @param user
	 * @throws Exception
	 */
	public void removeUserFromList(String list, JBotUser user) throws Exception {

		list = "/lists/"+list+"."+props.getBotId()+"@broadcast.msging.net/recipients/" + user.getId();

		JsonObject json = new JsonObject();
		json.addProperty("id", new Date().getTime());
		json.addProperty("to", "postmaster@broadcast.msging.net");
		json.addProperty("method", "delete");
		json.addProperty("uri", list);

		// The command goes to the broadcast postmaster address, and the response is only printed,
		// so a non-success status does not raise an error.
		Response response = sendRequest(json, props.getBotToken(), "https://msging.net/commands");

		System.out.println(response);

	}

	/**
	 * Adds a recipient by sending a set command on the list's recipients collection, with the user
	 * id as an identity resource. The list path is built as in removeUserFromList. The response is
	 * ignored, so only an exception from sendRequest signals a failure.
	 */
	public void addUserToList(String list, JBotUser user) throws Exception {

		JsonObject json = new JsonObject();
		json.addProperty("id", new Date().getTime());
		json.addProperty("to", "postmaster@broadcast.msging.net");
		json.addProperty("method", "set");
		json.addProperty("uri", "/lists/"+list+"."+props.getBotId()+"@broadcast.msging.net/recipients");
		json.addProperty("type", "application/vnd.lime.identity");
		json.addProperty("resource", user.getId());

		sendRequest(json, props.getBotToken(), "https://msging.net/commands");

	}

	public List<JBotUser> getUserFromList(String list) throws Exception {

		JsonObject json = new JsonObject();
		json.addProperty("id", new Date().getTime());
		json.addProperty("method", "get");
		json.addProperty("to", "postmaster@broadcast.msging.net");
		json.addProperty("uri", "/lists/"+list+"/recipients");

		Response response = sendRequest(json, props.getBotToken(), "https://msging.net/commands");

		// The response body must be a JSON object; a body that does not parse as one throws here.
		JsonObject obj = new JsonParser().parse(response.getBody()).getAsJsonObject();
		// With no "resource" key, the method returns null instead of an empty list, so callers
		// must check for null.
		if (obj.has("resource")) {

			Type type = new TypeToken<List<String>>(){}.getType();
			// Expects resource.items to be an array of identity strings; any other shape makes the
			// Gson conversion throw.
			List<String> ids = new Gson().fromJson(obj.get("resource").getAsJsonObject().get("items").getAsJsonArray(), type);

			Map<Long, Object> criteria = new HashMap<>();
			// The ids become an ID_IN criterion for the local user table, so the result contains
			// only recipients that also exist as stored users.
			criteria.put(ABotUserCriteria.ID_IN, ids.toArray(new String[ids.size()]));

			return JServiceLocator.getBotUserService().readByCriteria(criteria, null, null);

		} else
			return null;

	}
	
	/**
	 * Fetches a contact by identity with a get command on /contacts/{id}. The "resource" object is
	 * converted back to a JSON string for the user service to deserialize, and the method returns
	 * null when the reply has no resource.
	 */
	public JBotUser getUserInfo(String id) throws Exception {

		JsonObject json = new JsonObject();
		json.addProperty("id", new Date().getTime());
		json.addProperty("method", "get");
		json.addProperty("uri", "/contacts/" + id);

		Response response = sendRequest(json, props.getBotToken(), "https://msging.net/commands");

		JsonObject obj = new JsonParser().parse(response.getBody()).getAsJsonObject();
		if (obj.has("resource")) {

			return JServiceLocator.getBotUserService().deserialize(obj.get("resource").toString());

		} else
			return null;

	}

	/**
	 * Pushes the local user to the contacts store. Gson serializes every user field under its Java
	 * field name; then "authorization" and "id" are removed and the id is re-added as "identity".
	 */
	public void setUserInfo(JBotUser user) throws Exception {

		Gson gson = new Gson();
		
		JsonObject json = new JsonObject();
		json.addProperty("id", new Date().getTime());
		json.addProperty("method", "set");
		json.addProperty("uri", "/contacts");
		json.addProperty("type", "application/vnd.lime.contact+json");
		json.add ("resource", gson.toJsonTree(user));
		
		// The resource was added just above, so this block runs on every call that gets this far.
		if (json.has("resource")) {
			
			json.getAsJsonObject("resource").remove("authorization");
			json.getAsJsonObject("resource").remove("id");
			json.getAsJsonObject("resource").addProperty("identity" , user.getId());

		}

		sendRequest(json, props.getBotToken(), "https://msging.net/commands");

	}
	
	/**
	 * Sends a manager's feedback reply as a two-item collection: a PNG banner, then a select card
	 * with "Responder" and "Encerrar conversa". Both options carry requestFk as requestId, so
	 * whichever the user taps can be tied back to the same request.
	 */
	public void sendFeedbackAnswerToUser(String description, String requestFk, JBotUser manager, JBotUsersRequest userRequest) throws Exception {

		long id = new Date().getTime();
		String room;
		// The recipient label is the room number when the user's authorization has a room, and
		// otherwise the role name. Both the authorization and, when there is no room, the role
		// must be non-null.
		if(userRequest.getBotUser().getAuthorization().getRoom() != null ) {
			room = userRequest.getBotUser().getAuthorization().getRoom().getNumber();
		} else {
			room = userRequest.getBotUser().getAuthorization().getRole().getName();
		}
		
		// The aspect ratio is chosen as in the cart notification, using the feedback photo name.
		Map<Long, Object> criteria = new HashMap<>();
		criteria.put(ADefaultPhotoCriteria.NAME_EQ, EDefaultPhoto.DEFAULT_PHOTO_FEEDBACKS.getName());
		List<JBotDefaultPhoto> listDefaultPhoto = JServiceLocator.getDefaultPhotoService().readByCriteria(criteria, null, null);
		
		String aspectRatio;
		
		if (listDefaultPhoto != null && !listDefaultPhoto.isEmpty())
			aspectRatio = listDefaultPhoto.get(0).getAspectRatio();
		else
			aspectRatio = EDefaultPhoto.DEFAULT_PHOTO_FEEDBACKS.getAspectRatio();

		JsonObject json = new JsonObject();
		JsonObject jsonResourceMessageContent = new JsonObject();
		JsonArray jsonResourceMessageContentItens = new JsonArray();
		JsonObject jsonResourceMessageContentItensItem = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValue = new JsonObject();
		JsonArray jsonResourceMessageContentItensItemValueOptions = new JsonArray();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();

			json.addProperty("id", id);
			json.addProperty("to", userRequest.getBotUser().getId());
			json.addProperty("type", "application/vnd.lime.collection+json");
			json.add("content", jsonResourceMessageContent);
				jsonResourceMessageContent.addProperty("itemType", "application/vnd.lime.container+json");
				jsonResourceMessageContent.add("items", jsonResourceMessageContentItens);
					jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
						jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.media-link+json");
						jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
							jsonResourceMessageContentItensItemValue.addProperty("type", "image/png");
							// The banner URI is the application's base URL followed by a fixed
							// relative image path.
							jsonResourceMessageContentItensItemValue.addProperty("uri",JRequestUtils.getURL() + "/res/img/d/foto_de_feedbacks.png");
							jsonResourceMessageContentItensItemValue.addProperty("aspectRatio",aspectRatio);
					// Both locals are pointed at new objects after the first item is attached, so
					// the first item stays in the array unchanged. Reusing the old objects would
					// overwrite the image item's properties with the select item's.
					jsonResourceMessageContentItensItem = new JsonObject();jsonResourceMessageContentItensItemValue = new JsonObject();
					jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
						jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.select+json");
						jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
							// The text has three parts: "DE: <manager> | <manager role>", a line
							// "PARA: <guest> | <room or role>", and then three newlines before the
							// "INTERAÇÃO NO FEEDBACK:" heading and the description.
							jsonResourceMessageContentItensItemValue.addProperty("text", "DE: " + manager.getName() + " | " + manager.getAuthorization().getRole().getName() + "\n" + "PARA: " + userRequest.getBotUser().getName() + " | " + room + "\n\n\n"+"INTERAÇÃO NO FEEDBACK:\n" + description);
							jsonResourceMessageContentItensItemValue.add("options", jsonResourceMessageContentItensItemValueOptions);
								jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "1");
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Responder");
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-message-action+json");
									jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
										jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "answer");
										jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("requestId", requestFk);
								// Fresh option and value objects are needed here; otherwise "done"
								// would overwrite "answer" in the first option's value.
								jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();
								jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "2");
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Encerrar conversa");
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-message-action+json");
									jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
										jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "done");
										jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("requestId", requestFk);

		sendRequest(json, props.getBotToken(), "https://msging.net/messages");

	}

	/**
	 * Schedules, rather than sends, the check-in welcome. The message is wrapped in a set command
	 * to the scheduler postmaster with a UTC "when" time. The delay in minutes is read from the
	 * property service on every call.
	 */
	public void sendWelcomeToUser(JBotUser user, String image) throws Exception {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);

		// Pattern for an ISO-8601 UTC instant; the 'Z' is a literal, which is only correct because
		// setTimeZone below forces the formatter into UTC.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		df.setTimeZone(tz);

		String time = JServiceLocator.getPropertyService().readByName(EPropertyKey.CHECKIN_MESSAGE_TIME).getValue();

		// A value of 90 gives hours = 1 and minutes = 30. A non-numeric value throws
		// NumberFormatException before anything is sent.
		int hours = Integer.parseInt(time) / 60;
		int minutes = Integer.parseInt(time) % 60;

		// Calendar.add on HOUR advances the absolute time and carries into the date, so now at
		// 23:00Z plus 1 h 30 min formats as 00:30Z on the next day.
		c.add(Calendar.HOUR, hours);
		c.add(Calendar.MINUTE, minutes);

		// The same millisecond id is used for both the schedule command and the scheduled message
		// inside it.
		long id = new Date().getTime();
		
		Map<Long, Object> criteria = new HashMap<>();
		criteria.put(ADefaultPhotoCriteria.NAME_EQ, EDefaultPhoto.DEFAULT_PHOTO_CHECKIN.getName());
		List<JBotDefaultPhoto> listDefaultPhoto = JServiceLocator.getDefaultPhotoService().readByCriteria(criteria, null, null);
		
		String aspectRatio;
		
		if (listDefaultPhoto != null && !listDefaultPhoto.isEmpty())
			aspectRatio = listDefaultPhoto.get(0).getAspectRatio();
		else
			aspectRatio = EDefaultPhoto.DEFAULT_PHOTO_CHECKIN.getAspectRatio();	

		JsonObject json = new JsonObject();
		JsonObject jsonResource = new JsonObject();
		JsonObject jsonResourceMessage = new JsonObject();
		JsonObject jsonResourceMessageContent = new JsonObject();
		JsonArray jsonResourceMessageContentItens = new JsonArray();
		JsonObject jsonResourceMessageContentItensItem = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValue = new JsonObject();
		JsonArray jsonResourceMessageContentItensItemValueOptions = new JsonArray();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();

			json.addProperty("id", id);
			json.addProperty("to", "postmaster@scheduler.msging.net");
			json.addProperty("method", "set");
			json.addProperty("uri", "/schedules");
			json.addProperty("type", "application/vnd.iris.schedule+json");
			json.add("resource", jsonResource);
				jsonResource.add("message", jsonResourceMessage);
					jsonResourceMessage.addProperty("id", id);
					jsonResourceMessage.addProperty("to", user.getId());
					jsonResourceMessage.addProperty("type", "application/vnd.lime.collection+json");
					jsonResourceMessage.add("content", jsonResourceMessageContent);
						jsonResourceMessageContent.addProperty("itemType", "application/vnd.lime.container+json");
						jsonResourceMessageContent.add("items", jsonResourceMessageContentItens);
							jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
								jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.media-link+json");
								jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
									// The image item carries an empty caption; the greeting itself
									// goes into the select card below.
									jsonResourceMessageContentItensItemValue.addProperty("text", "");
									jsonResourceMessageContentItensItemValue.addProperty("type", "image/png");
									jsonResourceMessageContentItensItemValue.addProperty("uri", image);
									jsonResourceMessageContentItensItemValue.addProperty("aspectRatio", aspectRatio);
						jsonResourceMessageContentItensItem = new JsonObject();jsonResourceMessageContentItensItemValue = new JsonObject();
						jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
							jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.select+json");
							jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
								// The greeting comes from the startup property snapshot, in the
								// user's language, with the same Spanish fallback used elsewhere.
								if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
									
									jsonResourceMessageContentItensItemValue.addProperty("text", props.getCheckinMessagePortuguese());
									
								} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
									
									jsonResourceMessageContentItensItemValue.addProperty("text", props.getCheckinMessageEnglish());
									
								} else {
									
									jsonResourceMessageContentItensItemValue.addProperty("text", props.getCheckinMessageSpanish());
									
								}
								jsonResourceMessageContentItensItemValue.add("options", jsonResourceMessageContentItensItemValueOptions);
									jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
										jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "1");
										jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Menu");
										jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-saudacao-action+json");
										jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
											jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "menu");
					// Added after the message is built, which makes no difference because JSON
					// object keys are unordered.
					jsonResource.addProperty("when", df.format(c.getTime()));

		sendRequest(json, props.getBotToken(), "https://msging.net/commands");

	}

	/**
	 * Schedules a reminder to enable notifications, using the same envelope and timing as
	 * sendWelcomeToUser. The differences are that the delay comes from the startup property
	 * snapshot rather than a fresh read, and the texts are fixed Portuguese strings. The user
	 * chooses between the "ativar" and "cancelar" actions.
	 */
	public void sendWelcomeLater(JBotUser user, String image) throws Exception {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		df.setTimeZone(tz);

		// Same minutes-to-hours split as in sendWelcomeToUser: for example, 45 gives 0 hours and
		// 45 minutes.
		int hours = Integer.parseInt(props.getCheckinMessageTime()) / 60;
		int minutes = Integer.parseInt(props.getCheckinMessageTime()) % 60;

		c.add(Calendar.HOUR, hours);
		c.add(Calendar.MINUTE, minutes);

		long id = new Date().getTime();
		
		Map<Long, Object> criteria = new HashMap<>();
		criteria.put(ADefaultPhotoCriteria.NAME_EQ, EDefaultPhoto.DEFAULT_PHOTO_CHECKIN.getName());
		List<JBotDefaultPhoto> listDefaultPhoto = JServiceLocator.getDefaultPhotoService().readByCriteria(criteria, null, null);
		
		String aspectRatio;
		
		if (listDefaultPhoto != null && !listDefaultPhoto.isEmpty())
			aspectRatio = listDefaultPhoto.get(0).getAspectRatio();
		else
			aspectRatio = EDefaultPhoto.DEFAULT_PHOTO_CHECKIN.getAspectRatio();	

		JsonObject json = new JsonObject();
		JsonObject jsonResource = new JsonObject();
		JsonObject jsonResourceMessage = new JsonObject();
		JsonObject jsonResourceMessageContent = new JsonObject();
		JsonArray jsonResourceMessageContentItens = new JsonArray();
		JsonObject jsonResourceMessageContentItensItem = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValue = new JsonObject();
		JsonArray jsonResourceMessageContentItensItemValueOptions = new JsonArray();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();

			json.addProperty("id", id);
			json.addProperty("to", "postmaster@scheduler.msging.net");
			json.addProperty("method", "set");
			json.addProperty("uri", "/schedules");
			json.addProperty("type", "application/vnd.iris.schedule+json");
			json.add("resource", jsonResource);
				jsonResource.add("message", jsonResourceMessage);
					jsonResourceMessage.addProperty("id", id);
					jsonResourceMessage.addProperty("to", user.getId());
					jsonResourceMessage.addProperty("type", "application/vnd.lime.collection+json");
					jsonResourceMessage.add("content", jsonResourceMessageContent);
						jsonResourceMessageContent.addProperty("itemType", "application/vnd.lime.container+json");
						jsonResourceMessageContent.add("items", jsonResourceMessageContentItens);
							jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
								jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.media-link+json");
								jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
									jsonResourceMessageContentItensItemValue.addProperty("text", "Vi que ainda não ativou as notificações!");
									jsonResourceMessageContentItensItemValue.addProperty("type", "image/png");
									jsonResourceMessageContentItensItemValue.addProperty("uri", image);
									jsonResourceMessageContentItensItemValue.addProperty("aspectRatio", aspectRatio);
						// New objects here keep the image item separate from the select item that
						// follows.
						jsonResourceMessageContentItensItem = new JsonObject();jsonResourceMessageContentItensItemValue = new JsonObject();
						jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
							jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.select+json");
							jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
									jsonResourceMessageContentItensItemValue.addProperty("text", "Gostaria de ativa-lá agora?");
									jsonResourceMessageContentItensItemValue.add("options", jsonResourceMessageContentItensItemValueOptions);
										jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
											jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "1");
											jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Ativar");
											jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-saudacao-action+json");
											jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
												jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "ativar");
									// A new option and value pair, so "cancelar" does not
									// overwrite "ativar" in option 1.
									jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();
									jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
										jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "2");
										jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Não, obrigado");
										jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-saudacao-action+json");
										jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
											jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "cancelar");
					jsonResource.addProperty("when", df.format(c.getTime()));

		sendRequest(json, props.getBotToken(), "https://msging.net/commands");

	}

	/**
	 * Schedules a checkout survey prompt with a banner and three choices, then arms a local timer
	 * to push a notification at the same instant. For example, CHECKOUT_SURVEY_TIME = 120 with now
	 * at 10:00Z sets "when" to 12:00:00.000Z and schedules the timer for the same Date.
	 */
	public void sendSurveyToUser(JBotUser user) throws Exception {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		df.setTimeZone(tz);

		// Here the property is added as minutes in a single step, without the hour and minute
		// split the welcome methods use. A non-numeric value throws before any request is made.
		c.add(Calendar.MINUTE, Integer.parseInt(JServiceLocator.getPropertyService().readByName(EPropertyKey.CHECKOUT_SURVEY_TIME).getValue()));

		Map<Long, Object> criteria = new HashMap<>();
		criteria.put(ADefaultPhotoCriteria.NAME_EQ, EDefaultPhoto.DEFAULT_PHOTO_CHECKOUT.getName());
		List<JBotDefaultPhoto> listDefaultPhoto = JServiceLocator.getDefaultPhotoService().readByCriteria(criteria, null, null);
		
		String aspectRatio;
		
		if (listDefaultPhoto != null && !listDefaultPhoto.isEmpty())
			aspectRatio = listDefaultPhoto.get(0).getAspectRatio();
		else
			aspectRatio = EDefaultPhoto.DEFAULT_PHOTO_CHECKOUT.getAspectRatio();

		long id = new Date().getTime();

		JsonObject json = new JsonObject();
		JsonObject jsonResource = new JsonObject();
		JsonObject jsonResourceMessage = new JsonObject();
		JsonObject jsonResourceMessageContent = new JsonObject();
		JsonArray jsonResourceMessageContentItens = new JsonArray();
		JsonObject jsonResourceMessageContentItensItem = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValue = new JsonObject();
		JsonArray jsonResourceMessageContentItensItemValueOptions = new JsonArray();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();

		json.addProperty("id", id);
		json.addProperty("to", "postmaster@scheduler.msging.net");
		json.addProperty("method", "set");
		json.addProperty("uri", "/schedules");
		json.addProperty("type", "application/vnd.iris.schedule+json");
		json.add("resource", jsonResource);
			jsonResource.add("message", jsonResourceMessage);
				jsonResourceMessage.addProperty("id", id);
				jsonResourceMessage.addProperty("to", user.getId());
				jsonResourceMessage.addProperty("type", "application/vnd.lime.collection+json");
				jsonResourceMessage.add("content", jsonResourceMessageContent);
					jsonResourceMessageContent.addProperty("itemType", "application/vnd.lime.container+json");
					jsonResourceMessageContent.add("items", jsonResourceMessageContentItens);
						jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
							jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.media-link+json");
							jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
								jsonResourceMessageContentItensItemValue.addProperty("type", "image/png");
								jsonResourceMessageContentItensItemValue.addProperty("uri",JRequestUtils.getURL() + "/res/img/d/checkout.png");
								jsonResourceMessageContentItensItemValue.addProperty("aspectRatio",aspectRatio);
					jsonResourceMessageContentItensItem = new JsonObject();jsonResourceMessageContentItensItemValue = new JsonObject();
					jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
						jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.select+json");
						jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
							// The survey text is read from the property service on each call, per
							// language, with the Spanish key as the fallback.
							if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {

								jsonResourceMessageContentItensItemValue.addProperty("text", JServiceLocator.getPropertyService().readByName(EPropertyKey.CHECKOUT_SURVEY_PORTUGUESE).getValue());

							} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {

								jsonResourceMessageContentItensItemValue.addProperty("text", JServiceLocator.getPropertyService().readByName(EPropertyKey.CHECKOUT_SURVEY_ENGLISH).getValue());

							} else {

								jsonResourceMessageContentItensItemValue.addProperty("text", JServiceLocator.getPropertyService().readByName(EPropertyKey.CHECKOUT_SURVEY_SPANISH).getValue());

							}
							jsonResourceMessageContentItensItemValue.add("options", jsonResourceMessageContentItensItemValueOptions);
								jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "1");
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Responder pesquisa");
									jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-pesquisa-action+json");
									jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
										jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "agora");

							// Every option gets new option and value objects, so the actions
							// "agora", "depois" and "cancelar" stay in separate objects.
							jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();
							jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "2");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Talvez mais tarde");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-pesquisa-action+json");
								jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
									jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "depois");

							jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();jsonResourceMessageContentItensItemValueOptionsOptionValue = new JsonObject();
							jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "3");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Não, obrigado");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "application/x-pesquisa-action+json");
								jsonResourceMessageContentItensItemValueOptionsOption.add("value", jsonResourceMessageContentItensItemValueOptionsOptionValue);
									jsonResourceMessageContentItensItemValueOptionsOptionValue.addProperty("action", "cancelar");
				// c is read again for the timer below, so it must not be changed between these two
				// uses.
				jsonResource.addProperty("when", df.format(c.getTime()));

		// If this request throws, the method exits before the timer task is scheduled.
		sendRequest(json, props.getBotToken(), "https://msging.net/commands");

		// The push notification is timed in this process, on the one survey timer, for the same
		// instant c as the scheduled chat message.
		SURVEY_TIMER.schedule(new SendSurveyNotification(user), c.getTime());

	}

	/**
	 * Timer task that sends the deferred survey push; as an inner class it also holds a reference
	 * to the enclosing singleton.
	 */
	public class SendSurveyNotification extends TimerTask {
		/**
		 * Captured when the survey is scheduled; the task reads this object's extras only when it
		 * runs.
		 */
		private JBotUser user;

		public SendSurveyNotification(JBotUser user) {
			this.user = user;
		}

		/**
		 * Parses and re-joins the tokens in the same way as the cart notification. All exceptions
		 * are caught, because an exception escaping a TimerTask would end the shared timer thread
		 * and cancel every survey push still queued.
		 */
		@Override
		public void run() {

			try {
				List<String> tokenList = new ArrayList<String>();
				JsonObject jsonObj = new Gson().fromJson(user.getExtras(), JsonObject.class);
				for (String string : jsonObj.get("token").getAsString().split(",") ) {
					tokenList.add(string);
				}
				if(tokenList.size() > 0) {
					String token = tokenList.get(0);
					for (int i = 1; i < tokenList.size(); i++) {
						token += "," + tokenList.get(i);
					}
					JServiceLocator.getBotMessageService().sendNotification(token);
				}
			} catch (Exception e) {
				// notification failures are ignored
			}


		}
	};

	/**
	 * Send a simple message to User.
	 * @param message
	 * @param user
	 * @throws Exception
	 */
	public void sendMessageToUser(String message, JBotUser user) throws Exception {

		// Sends a free-text message as a select card with "Responder" and "Encerrar conversa". The
		// send outcome is logged instead of thrown.
		long id = new Date().getTime();


		String fileName = EDefaultPhoto.DEFAULT_PHOTO_MESSAGES.getFileName();
		// Looks for the messages photo under the configured picture path first. If none is found,
		// it builds a photo from the matching enum entry under "res/img/". The photo stays null
		// when neither exists.
		JBotDefaultPhoto photo = JServiceLocator.getDefaultPhotoService().readByPath(JConfig.getInstance().getDefaultPicturePath(), fileName);

		if (photo == null) {

			EDefaultPhoto defaultPhoto = EDefaultPhoto.getFileByPath("res/img/", fileName);

			if (defaultPhoto != null) {

				photo = new JBotDefaultPhoto();
				photo.setName(defaultPhoto.getName());
				photo.setFileName(defaultPhoto.getFileName());
				photo.setType(defaultPhoto.getType());
				photo.setPath(defaultPhoto.getPath());
				photo.setAspectRatio(defaultPhoto.getAspectRatio());

			}

		}

		JsonObject json = new JsonObject();
		JsonObject jsonResourceMessageContent = new JsonObject();
		JsonArray jsonResourceMessageContentItens = new JsonArray();
		JsonObject jsonResourceMessageContentItensItem = new JsonObject();
		JsonObject jsonResourceMessageContentItensItemValue = new JsonObject();
		JsonArray jsonResourceMessageContentItensItemValueOptions = new JsonArray();
		JsonObject jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();

		json.addProperty("id", id);
		json.addProperty("to", user.getId());
		json.addProperty("type", "application/vnd.lime.collection+json");
		json.add("content", jsonResourceMessageContent);
			jsonResourceMessageContent.addProperty("itemType", "application/vnd.lime.container+json");
			jsonResourceMessageContent.add("items", jsonResourceMessageContentItens);
				jsonResourceMessageContentItens.add(jsonResourceMessageContentItensItem);
					jsonResourceMessageContentItensItem.addProperty("type", "application/vnd.lime.select+json");
					jsonResourceMessageContentItensItem.add("value", jsonResourceMessageContentItensItemValue);
						jsonResourceMessageContentItensItemValue.addProperty("text", message);
						jsonResourceMessageContentItensItemValue.add("options", jsonResourceMessageContentItensItemValueOptions);
							jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "1");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Responder");
								// These options are plain-text replies carrying the strings
								// "id-answer" and "id-done", not JSON action objects like the
								// other select cards.
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "text/plain");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("value", "id-answer");
							// A new option object stops option 2 from overwriting option 1's
							// properties.
							jsonResourceMessageContentItensItemValueOptionsOption = new JsonObject();
							jsonResourceMessageContentItensItemValueOptions.add(jsonResourceMessageContentItensItemValueOptionsOption);
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("order", "2");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("text", "Encerrar conversa");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("type", "text/plain");
								jsonResourceMessageContentItensItemValueOptionsOption.addProperty("value", "id-done");
		Response response = sendRequest(json, props.getBotToken(), "https://msging.net/messages");

		// Only status 202 counts as success; every other status is logged as a failure at info
		// level, and the method returns normally either way.
		if (response.getStatus() == 202) {

			String logDescription = "(BLiP) Mensagem enviada com SUCESSO para o hóspede: " + user.getName();
			LOGGER.info(logDescription);

		} else {

			String logDescription = "(BLiP) FALHA ao enviar mensagem para o hóspede: " + user.getName();
			LOGGER.info(logDescription);

		}

	}

	/**
	 * Save config on User Bucket
	 * @param variable
	 * @param value
	 * @param user
	 * @throws Exception
	 */
	public void saveOnUserBucket(String variable, String value, JBotUser user) throws Exception {

		// Writes one key-value pair into the bucket named after the user id. The resource is a
		// one-key JSON object, for example {"lang":"pt"} for variable "lang" and value "pt".
		JsonObject json = new JsonObject();
		JsonObject jsonResourceMessageContent = new JsonObject();

		json.addProperty("id", new Date().getTime());
		json.addProperty("method", "set");
		json.addProperty("uri", "/buckets/"+user.getId());
		json.addProperty("type", "application/json");
		json.add("resource", jsonResourceMessageContent);
		jsonResourceMessageContent.addProperty(variable, value);

		sendRequest(json, props.getBotToken(), "https://msging.net/commands");
	}

	/**
	 * Sets a context variable for the user whose value is the target block id. The single-argument
	 * URLEncoder.encode uses the platform default charset and turns '@' in the user id into "%40",
	 * so "a@b" becomes "a%40b". The literal "stateid%40" is an already-encoded "stateid@" followed
	 * by the configured redirect id.
	 */
	public void redirectUserToBlock(String id, JBotUser user) throws Exception {

		JsonObject json = new JsonObject();
		json.addProperty("id", new Date().getTime());
		json.addProperty("to", "postmaster@msging.net");
		json.addProperty("method", "set");
		json.addProperty("uri", "/contexts/" + URLEncoder.encode(user.getId()) + "/stateid%40" + props.getBotRedirectBlockId());
		json.addProperty("type", "text/plain");
		json.addProperty("resource", id);

		sendRequest(json, props.getBotToken(), "https://msging.net/commands");
	}

	/**
	 * Sends the checkout text as a plain-text message in the user's language, taken from the
	 * property snapshot, and then pushes a notification using the same token handling as the cart
	 * notification.
	 */
	public void sendCheckoutMessage(JBotUser user) throws Exception {

		JsonObject json = new JsonObject();
		json.addProperty("id", new Date().getTime());
		json.addProperty("to", user.getId());
		json.addProperty("type", "text/plain");

		if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {

			json.addProperty("content", props.getCheckoutMessagePortuguese());

		} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {

			json.addProperty("content", props.getCheckoutMessageEnglish());

		} else {

			json.addProperty("content", props.getCheckoutMessageSpanish());

		}

		sendRequest(json, props.getBotToken(), "https://msging.net/messages");
		
		// Reached only if the message send did not throw. A missing "token" in the extras throws
		// here, after the message has already gone out.
		List<String> tokenList = new ArrayList<String>();
		JsonObject jsonObj = new Gson().fromJson(user.getExtras(), JsonObject.class);
		for (String string : jsonObj.get("token").getAsString().split(",") ) {
			tokenList.add(string);
		}
		if(tokenList.size() > 0) {
			String token = tokenList.get(0);
			for (int i = 1; i < tokenList.size(); i++) {
				token += "," + tokenList.get(i);
			}
			JServiceLocator.getBotMessageService().sendNotification(token);
		}
	}

	/**
	 * Asks the user to confirm a move to the room stored under "room" in their extras; the extras
	 * must hold that key, or getAsString throws. The select has scope "immediate", and the Confirm
	 * option's value carries action "exchange" together with the same room number.
	 */
	public void sendRoomMoveConfirmation(JBotUser user) throws Exception {

		JsonObject json = new JsonObject();
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentOptions = new JsonArray();
		JsonObject jsonContentOptionsOption = new JsonObject();
		JsonObject jsonContentOptionsOptionValue = new JsonObject();

		json.addProperty("id", new Date().getTime());
		json.addProperty("to", user.getId());
		json.addProperty("type", "application/vnd.lime.select+json");
		json.add("content", jsonContent);
			jsonContent.addProperty("scope", "immediate");
			if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {

				jsonContent.addProperty("text", "Gostaria de confirmar a troca para o quarto número: " + user.getExtras().get("room").getAsString());

			} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {

				jsonContent.addProperty("text", "Would you like to confirm the exchange for the room number: " + user.getExtras().get("room").getAsString());

			} else {

				jsonContent.addProperty("text", "Quisiera confirmar el cambio al cuarto número: " + user.getExtras().get("room").getAsString());

			}
			jsonContent.add("options", jsonContentOptions);
				jsonContentOptions.add(jsonContentOptionsOption);
				if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {

					jsonContentOptionsOption.addProperty("text", "Confirmar");

				} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {

					jsonContentOptionsOption.addProperty("text", "Confirm");

				} else { //Spanish

					jsonContentOptionsOption.addProperty("text", "Confirmar");

				}
				jsonContentOptionsOption.addProperty("type", "application/json");
				jsonContentOptionsOption.add("value", jsonContentOptionsOptionValue);
					jsonContentOptionsOptionValue.addProperty("action", "exchange");
					jsonContentOptionsOptionValue.addProperty("room", user.getExtras().get("room").getAsString());

				// A new option object keeps option 1's text, type and value intact.
				jsonContentOptionsOption = new JsonObject();
				jsonContentOptions.add(jsonContentOptionsOption);
				if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {

					jsonContentOptionsOption.addProperty("text", "Falar com alguém");

				} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {

					jsonContentOptionsOption.addProperty("text", "Talk to someone");

				} else {

					jsonContentOptionsOption.addProperty("text", "Hablar com alguien");

				}

				// Both the option and its value are replaced here. Otherwise "menu" would be
				// written into the value already attached to option 1 and overwrite its "exchange"
				// action.
				jsonContentOptionsOption = new JsonObject();
				jsonContentOptionsOptionValue = new JsonObject();
				jsonContentOptions.add(jsonContentOptionsOption);
				if (user.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {

					jsonContentOptionsOption.addProperty("text", "Cancelar | Menu principal");

				} else if (user.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {

					jsonContentOptionsOption.addProperty("text", "Cancel | Main menu");

				} else {

					jsonContentOptionsOption.addProperty("text", "Cancelar | Menú principal");

				}
				jsonContentOptionsOption.addProperty("type", "application/json");
				jsonContentOptionsOption.add("value", jsonContentOptionsOptionValue);
					jsonContentOptionsOptionValue.addProperty("action", "menu");

		sendRequest(json, props.getBotToken(), "https://msging.net/messages");

	}

}
