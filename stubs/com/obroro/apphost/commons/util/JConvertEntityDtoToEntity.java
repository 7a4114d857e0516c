// Stand-in for the GuestCenter client library (not available here): turns a ticket's hosting DTO
// into a hosting with Joda dates.
package com.obroro.apphost.commons.util;

import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JHostingDto;

import org.joda.time.DateTime;

public class JConvertEntityDtoToEntity {

	public static JHosting hostingDtoToHosting(JHostingDto dto) {
		return new JHosting(dto.getGuestName(), dto.getGuestLastName(), new DateTime(dto.getCheckinDate()),
				new DateTime(dto.getCheckoutDate()));
	}
}
