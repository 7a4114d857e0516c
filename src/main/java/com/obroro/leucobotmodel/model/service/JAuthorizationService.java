/*
 * Reads, inserts and updates guest authorizations in guest_authorization through JDatabase.
 * readByCriteria runs one query for the page of authorizations, then one bot_user query for each
 * authorization to attach its users, so a page of n rows costs n + 1 queries. create and update
 * share values(), whose ten entries fill the first ten placeholders of both statements in the same
 * order.
 */
package com.obroro.leucobotmodel.model.service;

import com.obroro.leucobotcommons.commons.entity.JAuthorization;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.AAuthorizationCriteria;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Autorizações, com os usuários do bot de cada uma (sem a autorização de volta neles). Uma autorização
 * nova fica ativa e não expira, a menos que o objeto diga outra coisa.
 */
public class JAuthorizationService {

	/**
	 * The aliases room.number and user.id label the roomNumber and userId columns, and the
	 * remaining columns come back under their own names.
	 */
	private static final String SELECT = "SELECT a.*, a.roomNumber AS \"room.number\", a.userId AS \"user.id\" FROM guest_authorization a";

	private static final Map<Long, String> CONDITIONS = Map.of(
			AAuthorizationCriteria.GUEST_LAST_NAME, "a.email = ?",
			AAuthorizationCriteria.EMAIL_EQ, "a.email = ?",
			AAuthorizationCriteria.ROOM_NUMBER_EQ, "a.roomNumber = ?",
			AAuthorizationCriteria.ACTIVE_EQ, "a.active = ?");

	public List<JAuthorization> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		List<JAuthorization> authList = JDatabase.readByCriteria(JAuthorization.class, SELECT, CONDITIONS, criteria, first, max);
		for (JAuthorization auth : authList) {
			// Each authorization's users are read by their authorizationId, so an authorization
			// with no users gets an empty list from this query.
			auth.setUsers(JDatabase.read(JBotUser.class, "SELECT * FROM bot_user WHERE authorizationId = ?", auth.getId()));
		}
		return authList;
	}

	public void create(JAuthorization auth) throws Exception {
		// A null active or isExpirable falls back through COALESCE to TRUE and FALSE, and the Long
		// returned by execute is set as the id of the passed object.
		auth.setId((Long) JDatabase.execute("INSERT INTO guest_authorization (name, email, role, roomNumber, userId, checkin, "
				+ "checkout, type, active, isExpirable) VALUES (?, ?, ?, ?, ?, ?, ?, ?, COALESCE(?, TRUE), COALESCE(?, FALSE))",
				values(auth)));
	}

	public void update(JAuthorization auth) throws Exception {
		// values() yields ten entries, and copyOf pads them to eleven with a null at index 10,
		// which then takes the id for WHERE id = ?.
		Object[] values = Arrays.copyOf(values(auth), 11);
		values[10] = auth.getId();
		JDatabase.execute("UPDATE guest_authorization SET name = ?, email = ?, role = ?, roomNumber = ?, userId = ?, checkin = ?, "
				+ "checkout = ?, type = ?, active = COALESCE(?, TRUE), isExpirable = COALESCE(?, FALSE) WHERE id = ?",
				values);
	}

	private Object[] values(JAuthorization auth) {
		// Role, room and user are reduced to their id or number, and a missing one is written as
		// null instead of throwing.
		return new Object[] { auth.getName(), auth.getEmail(), auth.getRole() == null ? null : auth.getRole().getId(),
				auth.getRoom() == null ? null : auth.getRoom().getNumber(), auth.getUser() == null ? null : auth.getUser().getId(),
				auth.getCheckin(), auth.getCheckout(), auth.getType(), auth.getActive(), auth.getIsExpirable() };
	}
}
