// Stand-in for the GuestCenter client library (not available here): a check-in event.
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JHostingDto;

public class JCheckinTicket {

	private String roomNumber;
	private JHostingDto hosting;

	public String getRoomNumber() {
		return roomNumber;
	}

	public JHostingDto getHosting() {
		return hosting;
	}
}
