package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de carrosséis. FATHER_NULL busca os carrosséis sem pai; o seu valor não é usado.
 */
public abstract class ACarouselCriteria {

	public static final Long TYPE_EQ = 1L;
	public static final Long ACTIVE_EQ = 2L;
	public static final Long FATHER_NULL = 3L;
	public static final Long FATHER_EQ = 4L;
}
