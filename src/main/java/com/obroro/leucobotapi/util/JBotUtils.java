package com.obroro.leucobotapi.util;

import com.google.gson.JsonObject;
import com.obroro.leucobotcommons.commons.entity.JAuthorization;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.entity.JBotUsersRequest;
import com.obroro.leucobotcommons.commons.entity.JCartItens;
import com.obroro.leucobotcommons.commons.entity.JRequestService;
import com.obroro.leucobotcommons.commons.enums.ERequestStatus;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.AAuthorizationCriteria;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.joda.time.LocalTime;
import org.json.JSONException;

public class JBotUtils {

	/**
	 * Cria uma nova solicitação de serviço.
	 * 
	 * @param message Mensagem da solicitação.
	 * @param requestService Serviço que o usuário deseja solicitar.
	 * @param botUser Usuário que fez a solicitação.
	 * @return JBotUsersRequest
	 */
	public static JBotUsersRequest createRequest(String message,
												JRequestService requestService,
												JBotUser botUser) throws Exception {
		return createRequest(message, requestService, botUser, null);
	}
	
	/**
	 * Cria uma nova solicitação de serviço.
	 * 
	 * @param message Mensagem da solicitação.
	 * @param requestService Serviço que o usuário deseja solicitar.
	 * @param botUser Usuário que fez a solicitação.
	 * @param cartItens Itens relacionados ao serviço.
	 * @return JBotUsersRequest
	 */
	public static JBotUsersRequest createRequest(String message,
												JRequestService requestService,
												JBotUser botUser,
												List<JCartItens> cartItens) throws Exception {
		JBotUsersRequest usersRequest = new JBotUsersRequest();
		usersRequest.setMessage(message);
		usersRequest.setRequestService(requestService);
		usersRequest.setRequestDate(new Date().getTime());
		usersRequest.setBotUser(botUser);
		usersRequest.setRequestDateDone(0L);

		if(botUser.getAuthorization() != null && botUser.getAuthorization().getRoom() != null && cartItens != null && cartItens.size() > 0) {
			usersRequest.setCartItens(cartItens);
			// Envia os itens do carrinho para o Guest Center.
  			JServiceLocator.getGuestCenterService().sendMinibarTickets(botUser.getAuthorization().getRoom().getNumber(), botUser.getId(), cartItens);
		}
		
		usersRequest.setStatus(ERequestStatus.PENDING.getValue());
		JServiceLocator.getBotUsersRequestService().create(usersRequest);
		
		return usersRequest;
	}
	
	/**
	 * Valida a autorização e retorna a mesma.
	 * 
	 * @param guestLastName - Sobrenome busca na autorização
	 * @param room - Número do quarto buscado na autorização
	 * @return JAuthorization
	 * @throws Exception Erros
	 */
	public static JAuthorization validateAuth(String guestLastName, String room) throws Exception{
		JAuthorization auth = null;
		Map<Long, Object> criteria = new HashMap<Long, Object>();
		criteria.put(AAuthorizationCriteria.ACTIVE_EQ, true);
		criteria.put(AAuthorizationCriteria.ROOM_NUMBER_EQ, room);
		criteria.put(AAuthorizationCriteria.GUEST_LAST_NAME, guestLastName);
		List<JAuthorization> authList = JServiceLocator.getAuthorizationService().readByCriteria(criteria, null, null);

		
		if(authList.size() > 0) {
			auth = authList.get(0);
			JProperties props = JServiceLocator.getPropertyService().readAllProperties();
			LocalTime checkoutHour = new LocalTime(props.getDefaultCheckoutTime());
			
			if(auth.getIsExpirable() && (auth.getCheckout() + checkoutHour.getMillisOfDay()) <= System.currentTimeMillis()) {
				auth=null;
			}
		}
		
		return auth;
	}

	/**
	 * Retorna um JsonObject com alguns parâmetros para utilização nos envios de resposta da Restul API.
	 * 
	 * @param status Status da reposta.
	 * @param message Mensagem a ser retornada.
	 * @return JsonObject
	 */
	public static JsonObject addResponseToJson(Response.Status status, String message) throws JSONException {
		JsonObject json = new JsonObject();
		json.addProperty("status", status.getStatusCode());
		json.addProperty("message", message);
		
		return json;
	}
}
