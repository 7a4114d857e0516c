package com.obroro.leucobotapi.util;

import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotmodel.model.JServiceLocator;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.UriInfo;

public class JRequestUtils {

	/**
	 * Monta a linha de log com o método e a URL utilizada pelo usuário.
	 * 
	 * @param requestContext Contexto da requisição.
	 * @return String
	 */
	public static String getURI(ContainerRequestContext requestContext) {
		UriInfo uriInfo = requestContext.getUriInfo();
		String log = requestContext.getMethod() + "  |  /" + uriInfo.getPath();
		String query = uriInfo.getRequestUri().getQuery();
		log += query != null ? "?" + query : "";
		
		return log;
	}
	
	public static String getURL() {
		JProperties props = JServiceLocator.getPropertyService().readAllProperties();
		
		return props.getServerHost();
	}
}
