package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de usuários do sistema.
 */
public abstract class AUserCriteria {

	public static final Long SECTION_FK_EQ = 1L;
}
