// Stand-in for the HTTP client library (not available here): the status and body of an answer.
package com.obroro.apiclient;

public class Response {

	private final int status;
	private final String body;

	public Response(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public int getStatus() {
		return status;
	}

	public String getBody() {
		return body;
	}

	@Override
	public String toString() {
		return "Response [status=" + status + ", body=" + body + "]";
	}
}
