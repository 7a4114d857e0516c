package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de autorizações. GUEST_LAST_NAME e EMAIL_EQ filtram o sobrenome, guardado em email.
 */
public abstract class AAuthorizationCriteria {

	public static final Long GUEST_LAST_NAME = 1L;
	public static final Long ROOM_NUMBER_EQ = 2L;
	public static final Long ACTIVE_EQ = 3L;
	public static final Long EMAIL_EQ = 4L;
}
