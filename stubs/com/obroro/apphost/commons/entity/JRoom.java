// Stand-in for the GuestCenter client library (not available here): a room and its guests.
package com.obroro.apphost.commons.entity;

import java.util.List;

public class JRoom {

	private String number;
	private List<JHosting> guest;

	public JRoom() {
	}

	public JRoom(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public List<JHosting> getGuest() {
		return guest;
	}
}
