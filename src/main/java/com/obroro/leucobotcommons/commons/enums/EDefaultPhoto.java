/*
 * Five built-in images, each with a display name, file name, MIME type, resource path and aspect
 * ratio; getFileByPath finds the entry for a given path and file name.
 */
package com.obroro.leucobotcommons.commons.enums;

/**
 * Imagens padrão do bot, usadas quando o back office não cadastrou outra.
 */
public enum EDefaultPhoto {
	/**
	 * The cart summary is the only square image; the other four are 2:1.
	 */
	DEFAULT_PHOTO_CART_RESUME("Resumo do pedido", "resumo_do_pedido.png", "image/png", "res/img/", "1:1"),
	DEFAULT_PHOTO_FEEDBACKS("Feedbacks", "foto_de_feedbacks.png", "image/png", "res/img/", "2:1"),
	DEFAULT_PHOTO_CHECKIN("Check-in", "checkin.png", "image/png", "res/img/", "2:1"),
	DEFAULT_PHOTO_CHECKOUT("Check-out", "checkout.png", "image/png", "res/img/", "2:1"),
	DEFAULT_PHOTO_MESSAGES("Mensagens", "mensagens.png", "image/png", "res/img/", "2:1");

	private final String name;
	private final String fileName;
	private final String type;
	private final String path;
	private final String aspectRatio;

	EDefaultPhoto(String name, String fileName, String type, String path, String aspectRatio) {
		this.name = name;
		this.fileName = fileName;
		this.type = type;
		this.path = path;
		this.aspectRatio = aspectRatio;
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return fileName;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getAspectRatio() {
		return aspectRatio;
	}

	/**
	 * Scans the constants in declaration order and returns the first whose path and file name both
	 * equal the arguments, or null when none does. For example, ("res/img/", "checkin.png") yields
	 * DEFAULT_PHOTO_CHECKIN, while the same name in any other folder yields null. A null argument
	 * just fails to match, since equals is called on the constant's own fields.
	 */
	public static EDefaultPhoto getFileByPath(String path, String fileName) {
		for (EDefaultPhoto photo : values()) {
			if (photo.path.equals(path) && photo.fileName.equals(fileName)) {
				return photo;
			}
		}
		return null;
	}
}
