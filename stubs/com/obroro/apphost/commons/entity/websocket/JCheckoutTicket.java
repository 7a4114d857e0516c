// Stand-in for the GuestCenter client library (not available here): a check-out event.
package com.obroro.apphost.commons.entity.websocket;

public class JCheckoutTicket {

	private String roomNumber;

	public String getRoomNumber() {
		return roomNumber;
	}
}
