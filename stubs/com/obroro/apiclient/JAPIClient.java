// Stand-in for the HTTP client library (not available here): posts a JSON body with its headers and
// returns status and body. The system property apiclient.redirect.<host> (for example
// apiclient.redirect.msging.net=http://127.0.0.1:8091) sends a request for that host to the given
// base URL with the same path.
package com.obroro.apiclient;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class JAPIClient {

	private final URL url;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private String body;

	public JAPIClient(String url) throws Exception {
		URL target = new URL(url);
		String redirect = System.getProperty("apiclient.redirect." + target.getHost());
		this.url = redirect == null ? target : new URL(redirect + target.getFile());
	}

	public JAPIClient header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public JAPIClient post(JsonObject json) {
		body = json.toString();
		return this;
	}

	public Response sync() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		headers.forEach(connection::setRequestProperty);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String responseBody = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		connection.disconnect();
		return new Response(status, responseBody);
	}
}
