// Stand-in for the GuestCenter front-desk system (not available here), on one port of this machine:
// a websocket server for the API's GuestCenter client, and an HTTP side. POST /checkin, /checkout and
// /roomchange take a ticket as JSON and push it to every connected client as the event
// {"type": "checkin" | "checkout" | "roomchange", "ticket": {...}}; POST /minibar-tickets keeps and
// prints the minibar tickets the API sends.
package com.obroro.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class JGuestCenterStandIn {

	public final List<JsonObject> minibarTickets = new CopyOnWriteArrayList<>();
	public final Set<Session> clients = ConcurrentHashMap.newKeySet();
	private final Server server;

	public JGuestCenterStandIn(int port) throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new WebSocketServlet() {
			@Override
			public void configure(WebSocketServletFactory factory) {
				factory.setCreator((request, response) -> new WebSocketAdapter() {
					private Session session;

					@Override
					public void onWebSocketConnect(Session session) {
						this.session = session;
						clients.add(session);
						System.out.println("[JGuestCenterStandIn] cliente conectado: " + session.getRemoteAddress());
					}

					@Override
					public void onWebSocketClose(int statusCode, String reason) {
						clients.remove(session);
					}
				});
			}

			@Override
			protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
				String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				String path = request.getPathInfo();
				System.out.println("[JGuestCenterStandIn] " + path + " " + body);
				if (path.equals("/minibar-tickets")) {
					minibarTickets.add(JsonParser.parseString(body).getAsJsonObject());
				} else if (path.matches("/(checkin|checkout|roomchange)")) {
					JsonObject event = new JsonObject();
					event.addProperty("type", path.substring(1));
					event.add("ticket", JsonParser.parseString(body));
					for (Session client : clients) {
						client.getRemote().sendString(event.toString());
					}
				} else {
					response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				}
			}
		}), "/*");
		server.setHandler(context);
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void start() throws Exception {
		server.start();
	}

	/**
	 * Closes every client connection, as a GuestCenter restart would.
	 */
	public void disconnectClients() throws IOException {
		for (Session client : clients) {
			client.disconnect();
		}
	}
}
