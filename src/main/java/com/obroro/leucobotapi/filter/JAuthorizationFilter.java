/*
 * Rejects, before the resource method runs, every request whose matched JAX-RS method lacks
 * @PermitAll. The reply is HTTP 401 with a JSON message body. Methods carrying @PermitAll pass
 * through with no further checks.
 */
package com.obroro.leucobotapi.filter;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.annotation.security.PermitAll;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

@Provider
public class JAuthorizationFilter implements ContainerRequestFilter {
	
	/**
	 * JAX-RS injects this to expose the resource method matched for the current request.
	 */
	@Context
	private ResourceInfo resourceInfo;
	
	private static final Response.ResponseBuilder BASE_RESPONSE = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_JSON);
	
	public void filter(ContainerRequestContext request) throws IOException {
		Method method = resourceInfo.getResourceMethod();
		
		//Se não tiver permissão
		if (!method.isAnnotationPresent(PermitAll.class)) {
			// abortWith sends the reply immediately, so the resource method is never invoked.
			request.abortWith(getEmptyTokenResponse());
		}
	}

	private Response getEmptyTokenResponse() {
		JsonObject json = new JsonObject();
		json.addProperty("message", "Token vazio.");
		
		// The builder is cloned so that setting an entity never modifies the shared static
		// BASE_RESPONSE.
		return BASE_RESPONSE.clone().
				entity(json.toString()).
				build();
	}
}
