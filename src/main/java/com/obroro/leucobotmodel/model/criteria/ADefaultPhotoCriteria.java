package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de imagens padrão.
 */
public abstract class ADefaultPhotoCriteria {

	public static final Long NAME_EQ = 1L;
}
