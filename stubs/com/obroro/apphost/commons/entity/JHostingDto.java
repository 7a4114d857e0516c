// Stand-in for the GuestCenter client library (not available here): a guest's stay as it travels
// in a ticket, dates as ISO text.
package com.obroro.apphost.commons.entity;

public class JHostingDto {

	private String guestName;
	private String guestLastName;
	private String checkinDate;
	private String checkoutDate;

	public String getGuestName() {
		return guestName;
	}

	public String getGuestLastName() {
		return guestLastName;
	}

	public String getCheckinDate() {
		return checkinDate;
	}

	public String getCheckoutDate() {
		return checkoutDate;
	}
}
