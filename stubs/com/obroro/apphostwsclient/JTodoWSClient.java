// Stand-in for the GuestCenter websocket client library (not available here). Connects to the
// GuestCenter address it is given (http becomes ws, https wss), calls the connection listener when
// the connection opens and the disconnection listener when it closes or fails, and then connects
// again after a few seconds. Each text frame is a JSON event {"type": "checkin" | "checkout" |
// "roomchange", "ticket": {...}}; the ticket is handed, as its ticket class, to the listener set for
// that type.
package com.obroro.apphostwsclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.apphost.commons.entity.websocket.JCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomChangeTicket;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.joda.time.DateTime;

public class JTodoWSClient {

	public interface OnEventListener {
		void onEvent(Object event);
	}

	private static final long RETRY_DELAY = 5000;

	private static final Gson GSON = new GsonBuilder()
			.registerTypeAdapter(DateTime.class, (JsonDeserializer<DateTime>) (json, type, context) -> new DateTime(json.getAsString()))
			.create();

	private final URI uri;
	private final OnEventListener onConnect;
	private final OnEventListener onDisconnect;
	private OnEventListener onCheckin;
	private OnEventListener onCheckout;
	private OnEventListener onRoomChange;
	private final Timer retryTimer = new Timer(true);

	public JTodoWSClient(String url, OnEventListener onConnect, OnEventListener onDisconnect) throws Exception {
		this.uri = new URI(url.replaceFirst("^http", "ws"));
		this.onConnect = onConnect;
		this.onDisconnect = onDisconnect;
	}

	public void connect() {
		new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				onConnect.onEvent(handshake);
			}

			@Override
			public void onMessage(String message) {
				receive(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				onDisconnect.onEvent(reason);
				retryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						JTodoWSClient.this.connect();
					}
				}, RETRY_DELAY);
			}

			@Override
			public void onError(Exception ex) {
				// a failed or broken connection is closed next, and onClose reports it
			}
		}.connect();
	}

	private void receive(String message) {
		JsonObject event = JsonParser.parseString(message).getAsJsonObject();
		switch (event.get("type").getAsString()) {
		case "checkin":
			dispatch(onCheckin, GSON.fromJson(event.get("ticket"), JCheckinTicket.class));
			break;
		case "checkout":
			dispatch(onCheckout, GSON.fromJson(event.get("ticket"), JCheckoutTicket.class));
			break;
		case "roomchange":
			dispatch(onRoomChange, GSON.fromJson(event.get("ticket"), JRoomChangeTicket.class));
			break;
		}
	}

	private void dispatch(OnEventListener listener, Object ticket) {
		if (listener != null) {
			listener.onEvent(ticket);
		}
	}

	public void setOnCheckinReceivedListener(OnEventListener listener) {
		onCheckin = listener;
	}

	public void setOnCheckoutReceivedListener(OnEventListener listener) {
		onCheckout = listener;
	}

	public void setOnRoomChangeListener(OnEventListener listener) {
		onRoomChange = listener;
	}
}
