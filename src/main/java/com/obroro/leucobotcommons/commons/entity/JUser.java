package com.obroro.leucobotcommons.commons.entity;

import java.util.List;

/**
 * Usuário do sistema (equipe do hotel) que recebe notificações push.
 */
public class JUser {

	private Long id;
	private String name;
	private JSection section;
	private List<String> token;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public JSection getSection() {
		return section;
	}

	public List<String> getToken() {
		return token;
	}
}
