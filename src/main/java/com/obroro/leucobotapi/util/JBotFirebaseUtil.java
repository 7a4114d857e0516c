/*
 * Sends push notifications through the FCM send endpoint. Each device token gets its own POST,
 * carrying title, body, icon, click_action and, in the user-list overload, sound inside a "data"
 * object. One lazily created instance is shared. It loads the property set once, on the first
 * getInstance call.
 */
package com.obroro.leucobotapi.util;

import com.google.gson.JsonObject;
import com.obroro.apiclient.JAPIClient;
import com.obroro.apiclient.Response;
import com.obroro.leucobotcommons.commons.entity.JUser;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotmodel.model.JServiceLocator;

import java.util.List;

import org.apache.log4j.Logger;

public class JBotFirebaseUtil {
	/**
	 * This is static and set only inside getInstance. Since getProps needs an instance, and the
	 * only way to get one loads the properties, the value is set whenever getProps is reachable.
	 */
	private static JProperties props;
	public JProperties getProps() {
		return props;
	}

	private static JBotFirebaseUtil instance;
	
	private final Logger LOGGER = Logger.getLogger(JBotFirebaseUtil.class);

	private JBotFirebaseUtil() {
	}

	/**
	 * Synchronization ensures concurrent first calls create a single instance and read the
	 * properties once.
	 */
	public static synchronized JBotFirebaseUtil getInstance(){
		if (instance == null){
			instance = new JBotFirebaseUtil();
			props = JServiceLocator.getPropertyService().readAllProperties();
		}
		
		return instance;
	}
	
	private Response sendRequest(JsonObject json, String authorization) throws Exception {
		// The call blocks in sync until FCM answers. The given authorization string is sent as the
		// Authorization header.
		return new JAPIClient("https://fcm.googleapis.com/fcm/send")
			.header("Authorization", authorization)
			.post(json)
			.sync();
	}

	public void sendPushNotification(String[] to, String title, String body, String redirect, String icon) throws Exception {
		// Tokens are sent one after another. An exception from sendRequest stops the loop and
		// skips the remaining tokens.
		for(String token: to) {
			JsonObject json = new JsonObject();
			JsonObject jsonNotification = new JsonObject();
			
			json.addProperty("to", token);
			json.add("data", jsonNotification);
			
			jsonNotification.addProperty("title", title);
			jsonNotification.addProperty("body", body);
			jsonNotification.addProperty("icon", icon);
			jsonNotification.addProperty("click_action", redirect);
			
			Response response = sendRequest(json, "key=YOUR_FCM_SERVER_KEY");
			
			// Only status 200 is logged as success; any other status is logged as a failure. Both
			// outcomes are logged at info level.
			if(response.getStatus() == 200) {
				String logDescription = "(Firebase) Notificação enviada com SUCESSO para o token: " + token;
				LOGGER.info(logDescription);
			}
			else {
				String logDescription = "(Firebase) FALHA ao enviar notificação para o token: " + token;
				LOGGER.info(logDescription);
			}
		}
	}

	public void sendPushNotification(List<JUser> users, String title, String body, String redirect, String icon, String sound) throws Exception {
		for(JUser user: users) {
			JsonObject json = new JsonObject();
			JsonObject jsonNotification = new JsonObject();
			
			// Users whose token list is null or empty are skipped.
			if(user.getToken() != null && !user.getToken().isEmpty()) {
				for(String token: user.getToken()) {
					// The two JSON objects are reused for all of a user's tokens. Each pass
					// overwrites "to" and the fields, so every request carries the current token.
					json.addProperty("to", token);
					json.add("data", jsonNotification);
					
					jsonNotification.addProperty("title", title);
					jsonNotification.addProperty("body", body);
					jsonNotification.addProperty("icon", icon);
					jsonNotification.addProperty("click_action", redirect);
					jsonNotification.addProperty("sound", sound);
					
					// This overload logs nothing and does not read the response status.
					sendRequest(json, "key=YOUR_FCM_SERVER_KEY");
				}
			}
		}
	}
}
