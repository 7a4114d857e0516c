package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de botões de carrossel.
 */
public abstract class ACarouselButtonCriteria {

	public static final Long PARENT_EQ = 1L;
}
