// Stand-in for Firebase Cloud Messaging (fcm.googleapis.com, not reachable here): POST /fcm/send keeps
// each notification and answers 200, whatever the server key.
package com.obroro.standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JFirebaseStandIn extends AHttpStandIn {

	public final List<JsonObject> notifications = new CopyOnWriteArrayList<>();

	public JFirebaseStandIn(int port) throws IOException {
		super(port);
		server.createContext("/fcm/send", exchange -> {
			notifications.add(read(exchange));
			answer(exchange, 200, "{\"success\":1}");
		});
	}
}
