/*
 * A Blip contact as the bot stores it, with its identity in id, contact details as strings and the
 * authorization that links it to a room. Every field has both a getter and a setter, so the object
 * can be filled by Gson or by JDatabase.read, which matches column labels to field names ignoring
 * case. JAuthorization keeps a list of these users in turn.
 */
package com.obroro.leucobotcommons.commons.entity;

import com.google.gson.JsonObject;

/**
 * Contato do Blip guardado pelo bot. Os nomes dos campos são os do contato, com a identidade em id; o
 * objeto inteiro é serializado com Gson.
 */
public class JBotUser {

	private String id;
	private JAuthorization authorization;
	private String name;
	private String address;
	private String city;
	private String email;
	/**
	 * Holds a channel name in the same form as EBotChannel.getValue(), which yields BlipChat or
	 * Messenger.
	 */
	private String source;
	private String phoneNumber;
	private String photoUri;
	private String cellPhoneNumber;
	private String gender;
	private String timezone;
	/**
	 * Holds a culture code in the same form as the ELanguage code names pt-BR and en-US.
	 */
	private String culture;
	/**
	 * When read through JDatabase, the column text is parsed with JsonParser and must be a JSON
	 * object, otherwise getAsJsonObject throws.
	 */
	private JsonObject extras;
	private String group;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JAuthorization getAuthorization() {
		return authorization;
	}

	public void setAuthorization(JAuthorization authorization) {
		this.authorization = authorization;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(String photoUri) {
		this.photoUri = photoUri;
	}

	public String getCellPhoneNumber() {
		return cellPhoneNumber;
	}

	public void setCellPhoneNumber(String cellPhoneNumber) {
		this.cellPhoneNumber = cellPhoneNumber;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getCulture() {
		return culture;
	}

	public void setCulture(String culture) {
		this.culture = culture;
	}

	public JsonObject getExtras() {
		return extras;
	}

	public void setExtras(JsonObject extras) {
		this.extras = extras;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}
}
