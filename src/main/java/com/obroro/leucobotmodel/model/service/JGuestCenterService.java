package com.obroro.leucobotmodel.model.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obroro.apiclient.JAPIClient;
import com.obroro.apiclient.Response;
import com.obroro.leucobotcommons.commons.entity.JCartItens;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotmodel.model.JServiceLocator;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Envia ao GuestCenter os pedidos que ele precisa conhecer.
 */
public class JGuestCenterService {

	private static final Logger LOG = Logger.getLogger(JGuestCenterService.class);

	/**
	 * Posts the room, the bot user and the items (name, quantity, price) as a minibar ticket to the
	 * GuestCenter host of the properties, when the GuestCenter integration is on.
	 */
	public void sendMinibarTickets(String roomNumber, String botUserId, List<JCartItens> itens) throws Exception {
		JProperties props = JServiceLocator.getPropertyService().readAllProperties();
		if (props.getGuestCenterIntegration()) {
			JsonObject json = new JsonObject();
			JsonArray jsonItens = new JsonArray();
			json.addProperty("room", roomNumber);
			json.addProperty("botUser", botUserId);
			json.add("items", jsonItens);
			for (JCartItens cartItem : itens) {
				JsonObject jsonItem = new JsonObject();
				jsonItem.addProperty("name", cartItem.getItem().getNamePortuguese());
				jsonItem.addProperty("quantity", cartItem.getQuantity());
				jsonItem.addProperty("price", cartItem.getItem().getPrice());
				jsonItens.add(jsonItem);
			}
			String url = (props.getGuestCenterConnectionSecure() ? "https://" : "http://") + props.getGuestCenterHost() + "/minibar-tickets";
			Response response = new JAPIClient(url).post(json).sync();
			LOG.info("Tickets de frigobar do quarto " + roomNumber + " enviados ao GuestCenter: " + response);
		}
	}
}
