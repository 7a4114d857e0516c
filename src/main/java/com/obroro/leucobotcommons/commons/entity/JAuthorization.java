/*
 * A mutable record of one guest or manager authorization: its role, room, active and expirable
 * flags, checkin and checkout times as Long values, a numeric type and the bot users attached to
 * it. JDatabase.read can fill it reflectively, matching each column label to a field name
 * regardless of case, and a dotted label creates the nested object such as room. The role is
 * chosen as the EBotRole constant whose getId equals the column value. The user field has a getter
 * but no setter, so only reflective filling or this class sets it.
 */
package com.obroro.leucobotcommons.commons.entity;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.leucobotcommons.commons.enums.EBotRole;

import java.util.List;

/**
 * Autorização de acesso de um hóspede (ou gerente) a um quarto. O sobrenome do hóspede fica em email.
 */
public class JAuthorization {

	private Long id;
	private String name;
	private String email;
	private EBotRole role;
	private JRoom room;
	private Boolean active;
	private Boolean isExpirable;
	private Long checkin;
	private Long checkout;
	private Long type;
	private JUser user;
	private List<JBotUser> users;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public EBotRole getRole() {
		return role;
	}

	public void setRole(EBotRole role) {
		this.role = role;
	}

	public JRoom getRoom() {
		return room;
	}

	public void setRoom(JRoom room) {
		this.room = room;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getIsExpirable() {
		return isExpirable;
	}

	public void setIsExpirable(Boolean isExpirable) {
		this.isExpirable = isExpirable;
	}

	public Long getCheckin() {
		return checkin;
	}

	public void setCheckin(Long checkin) {
		this.checkin = checkin;
	}

	public Long getCheckout() {
		return checkout;
	}

	public void setCheckout(Long checkout) {
		this.checkout = checkout;
	}

	public Long getType() {
		return type;
	}

	public void setType(Long type) {
		this.type = type;
	}

	public JUser getUser() {
		return user;
	}

	public List<JBotUser> getUsers() {
		return users;
	}

	public void setUsers(List<JBotUser> users) {
		this.users = users;
	}
}
