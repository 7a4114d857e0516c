/*
 * Holds a default image's name, file name, MIME type, path and aspect ratio, but only aspectRatio
 * has a getter; the other four fields can be set and not read back.
 */
package com.obroro.leucobotcommons.commons.entity;

/**
 * Imagem padrão configurada no back office e sua proporção.
 */
public class JBotDefaultPhoto {

	private String name;
	private String fileName;
	private String type;
	private String path;
	/**
	 * Text in width:height form, like the "1:1" and "2:1" values carried by EDefaultPhoto.
	 */
	private String aspectRatio;

	public void setName(String name) {
		this.name = name;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAspectRatio() {
		return aspectRatio;
	}

	public void setAspectRatio(String aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
}
