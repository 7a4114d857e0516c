// Stand-in for the GuestCenter client library (not available here): a room move from roomNumber
// to the destination room, whose guests hold the moved stay.
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JHostingDto;
import com.obroro.apphost.commons.entity.JRoom;

public class JRoomChangeTicket {

	private String roomNumber;
	private JRoom destination;
	private JHostingDto hostingDto;

	public String getRoomNumber() {
		return roomNumber;
	}

	public JRoom getDestination() {
		return destination;
	}

	public JHostingDto getHostingDto() {
		return hostingDto;
	}
}
