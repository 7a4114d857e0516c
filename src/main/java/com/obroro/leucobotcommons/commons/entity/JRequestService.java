/*
 * A requestable service with an id and a name, plus Long constants that number the known services
 * 1 through 24.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Serviço que um usuário do bot pode solicitar. Os ids abaixo são as linhas gravadas com o esquema do
 * banco.
 */
public class JRequestService {

	/**
	 * These are boxed Long values, so compare them with getId() using equals; == compares
	 * references, not numbers.
	 */
	public static final Long MANAGER = 1L;
	public static final Long LEND = 2L;
	public static final Long EXTRAS = 3L;
	public static final Long RESTAURANT = 4L;
	public static final Long CLEANING = 5L;
	public static final Long MAINTENANCE = 6L;
	public static final Long FRONT_DESK = 7L;
	public static final Long BROADCAST = 8L;
	public static final Long LAUNDRY = 9L;
	public static final Long PARKING = 10L;
	public static final Long COURIER = 11L;
	public static final Long TRANSFER = 12L;
	public static final Long TAXI = 13L;
	public static final Long CHECKOUT = 14L;
	public static final Long ALARM_CLOCK = 15L;
	public static final Long BOOKING = 16L;
	public static final Long LATE_CHECKOUT = 17L;
	public static final Long MESSAGE = 18L;
	public static final Long COMPLAINT = 19L;
	public static final Long PRAISE = 20L;
	public static final Long SERVICE = 21L;
	public static final Long NPS = 22L;
	public static final Long IMPROVEMENT = 23L;
	public static final Long EXCEPTION = 24L;

	private Long id;
	private String name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
