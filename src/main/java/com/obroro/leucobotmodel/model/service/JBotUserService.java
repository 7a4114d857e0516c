/*
 * Maps bot users between the chat platform's contact JSON, the bot_user table and the platform's
 * broadcast lists. Every database read goes through SELECT, which left-joins the user's
 * authorization, so a user with no authorization is still read with empty authorization fields.
 * create and update both run the same MERGE keyed on id, so either one inserts a new row or
 * replaces an existing one. getUsersByList asks the platform, not the database.
 */
package com.obroro.leucobotmodel.model.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotmodel.model.JDatabase;
import com.obroro.leucobotmodel.model.criteria.ABotUserCriteria;

import java.util.List;
import java.util.Map;

/**
 * Usuários do bot (contatos do Blip), cada um lido com a sua autorização (sem os usuários de volta nela).
 */
public class JBotUserService {

	/**
	 * Each authorization column is labelled with an authorization. prefix, with room and user one
	 * level deeper, for the user's nested authorization.
	 */
	private static final String SELECT = "SELECT b.*, a.id AS \"authorization.id\", a.name AS \"authorization.name\", "
			+ "a.email AS \"authorization.email\", a.role AS \"authorization.role\", a.roomNumber AS \"authorization.room.number\", "
			+ "a.active AS \"authorization.active\", a.isExpirable AS \"authorization.isExpirable\", "
			+ "a.checkin AS \"authorization.checkin\", a.checkout AS \"authorization.checkout\", a.type AS \"authorization.type\", "
			+ "a.userId AS \"authorization.user.id\" FROM bot_user b LEFT JOIN guest_authorization a ON a.id = b.authorizationId";

	/**
	 * ID_IN binds the whole String[] as one parameter and ARRAY_CONTAINS tests b.id against it;
	 * ROLE_EQ tests the joined authorization, so users without one never match it.
	 */
	private static final Map<Long, String> CONDITIONS = Map.of(
			ABotUserCriteria.AUTH_FK_EQ, "b.authorizationId = ?",
			ABotUserCriteria.ROLE_EQ, "a.role = ?",
			ABotUserCriteria.ID_IN, "ARRAY_CONTAINS(?, b.id)");

	/**
	 * Reads a contact as the chat platform sends it: its identity is the user's id; a plain id is read too.
	 */
	public JBotUser deserialize(String json) throws Exception {
		JsonObject contact = JsonParser.parseString(json).getAsJsonObject();
		JBotUser user = new Gson().fromJson(contact, JBotUser.class);
		// identity, when present, replaces any id Gson read, e.g. {"id":"x","identity":"y"} yields
		// id y; without identity the plain id stays.
		if (contact.has("identity")) {
			user.setId(contact.get("identity").getAsString());
		}
		return user;
	}

	public JBotUser readById(String id) throws Exception {
		return JDatabase.readOne(JBotUser.class, SELECT + " WHERE b.id = ?", id);
	}

	/**
	 * The users that are recipients of the given broadcast list at the chat platform.
	 */
	public List<JBotUser> getUsersByList(String list) throws Exception {
		return JBotBlipUtil.getInstance().getUserFromList(list);
	}

	public List<JBotUser> readByCriteria(Map<Long, Object> criteria, Integer first, Integer max) throws Exception {
		return JDatabase.readByCriteria(JBotUser.class, SELECT, CONDITIONS, criteria, first, max);
	}

	public void create(JBotUser user) throws Exception {
		save(user);
	}

	public void update(JBotUser user) throws Exception {
		save(user);
	}

	private void save(JBotUser user) throws Exception {
		// GROUP is quoted because it is an SQL keyword, extras is stored as its toString() text,
		// and every column is written, so a null field clears the stored value.
		JDatabase.execute("MERGE INTO bot_user (id, authorizationId, name, address, city, email, source, phoneNumber, photoUri, "
				+ "cellPhoneNumber, gender, timezone, culture, extras, \"GROUP\") KEY (id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				user.getId(), user.getAuthorization() == null ? null : user.getAuthorization().getId(), user.getName(),
				user.getAddress(), user.getCity(), user.getEmail(), user.getSource(), user.getPhoneNumber(), user.getPhotoUri(),
				user.getCellPhoneNumber(), user.getGender(), user.getTimezone(), user.getCulture(),
				user.getExtras() == null ? null : user.getExtras().toString(), user.getGroup());
	}
}
