package com.obroro.leucobotmodel.model.criteria;

/**
 * Chaves de busca de permissões.
 */
public abstract class APermissionCriteria {

	public static final Long REQUEST_SERVICE_FK = 1L;
}
