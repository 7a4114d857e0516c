package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de perguntas frequentes.
 */
public abstract class ABotFaqCriteria {

	public static final Long PLACE_NAME_EQ = 1L;
}
