package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de usuários do bot. ROLE_EQ recebe o id do perfil da autorização; ID_IN, um String[] de ids.
 */
public abstract class ABotUserCriteria {

	public static final Long AUTH_FK_EQ = 1L;
	public static final Long ROLE_EQ = 2L;
	public static final Long ID_IN = 3L;
}
