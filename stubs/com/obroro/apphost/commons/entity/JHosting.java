// Stand-in for the GuestCenter client library (not available here): a guest's stay, with Joda dates.
package com.obroro.apphost.commons.entity;

import org.joda.time.DateTime;

public class JHosting {

	private String guestName;
	private String guestLastName;
	private DateTime checkinDate;
	private DateTime checkoutDate;

	public JHosting(String guestName, String guestLastName, DateTime checkinDate, DateTime checkoutDate) {
		this.guestName = guestName;
		this.guestLastName = guestLastName;
		this.checkinDate = checkinDate;
		this.checkoutDate = checkoutDate;
	}

	public String getGuestName() {
		return guestName;
	}

	public String getGuestLastName() {
		return guestLastName;
	}

	public DateTime getCheckinDate() {
		return checkinDate;
	}

	public DateTime getCheckoutDate() {
		return checkoutDate;
	}
}
