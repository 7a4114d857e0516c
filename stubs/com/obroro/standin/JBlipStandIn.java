// Stand-in for the Blip chat platform (msging.net, not reachable here). POST /messages keeps each message
// and answers 202. POST /commands does what the command envelope asks (method + uri): set/get contacts,
// set/get/delete broadcast list recipients, set buckets and contexts, set schedules. What a get answers
// is what was set before; a contact that was never set is a failure with no resource.
package com.obroro.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JBlipStandIn extends AHttpStandIn {

	private static final Pattern LIST_URI = Pattern.compile("/lists/([^/]+)/recipients(?:/(.+))?");

	public final List<JsonObject> messages = new CopyOnWriteArrayList<>();
	public final Map<String, JsonObject> contacts = new ConcurrentHashMap<>();
	public final Map<String, Set<String>> lists = new ConcurrentHashMap<>();
	public final Map<String, JsonElement> buckets = new ConcurrentHashMap<>();
	public final Map<String, JsonElement> contexts = new ConcurrentHashMap<>();
	public final List<JsonObject> schedules = new CopyOnWriteArrayList<>();

	public JBlipStandIn(int port) throws IOException {
		super(port);
		server.createContext("/messages", exchange -> {
			messages.add(read(exchange));
			answer(exchange, 202, "");
		});
		server.createContext("/commands", exchange -> answer(exchange, 200, command(read(exchange)).toString()));
	}

	private JsonObject command(JsonObject command) {
		String method = command.get("method").getAsString();
		String uri = command.get("uri").getAsString();
		// The answer has no id, whereas a Blip command response echoes the id of its request.
		JsonObject answer = new JsonObject();
		answer.addProperty("method", method);
		answer.addProperty("status", "success");
		Matcher list = LIST_URI.matcher(uri);
		if (list.matches()) {
			Set<String> recipients = lists.computeIfAbsent(list.group(1), name -> ConcurrentHashMap.newKeySet());
			if (method.equals("set")) {
				recipients.add(command.get("resource").getAsString());
			} else if (method.equals("delete")) {
				recipients.remove(list.group(2));
			} else {
				JsonArray items = new JsonArray();
				recipients.forEach(items::add);
				JsonObject resource = new JsonObject();
				resource.add("items", items);
				answer.add("resource", resource);
			}
		} else if (method.equals("set") && uri.equals("/contacts")) {
			JsonObject contact = command.getAsJsonObject("resource");
			contacts.put(contact.get("identity").getAsString(), contact);
		} else if (method.equals("get") && uri.startsWith("/contacts/") && contacts.containsKey(uri.substring(10))) {
			answer.add("resource", contacts.get(uri.substring(10)));
		} else if (method.equals("set") && uri.startsWith("/buckets/")) {
			buckets.put(uri.substring(9), command.get("resource"));
		} else if (method.equals("set") && uri.startsWith("/contexts/")) {
			contexts.put(uri.substring(10), command.get("resource"));
		} else if (method.equals("set") && uri.equals("/schedules")) {
			schedules.add(command.getAsJsonObject("resource"));
		} else {
			answer.addProperty("status", "failure");
		}
		return answer;
	}
}
