package com.obroro.leucobotcommons.commons.enums;

/**
 * Tipos de carrossel e os modos de abertura (target) dos botões de web view no Blip.
 */
public enum ECarousel {
	MAIN_MENU(1L),
	NEARBY_MENU(2L),
	DYNAMIC_MENU(3L);

	private static final String[] WEB_VIEW_TARGETS = { "blank", "self", "selfCompact", "selfTall" };

	private final Long id;

	ECarousel(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Retorna o target do Blip para o modo de web view do botão (0 a 3).
	 */
	public static String getName(Long webViewMode) {
		return WEB_VIEW_TARGETS[webViewMode.intValue()];
	}
}
