/*
 * Serves JSON message bodies for a chat bot under /bot/dynamic-content: quick-reply prompts for
 * maintenance items, detected sectors and FAQ entries, and card carousels for the main menu, the
 * nearby menu, the template list and one template's children. Each endpoint first loads a JBotUser
 * by id through JServiceLocator and picks each visible string by comparing the user's culture with
 * the Portuguese and English code names of ELanguage. Carousels are built from JCarousel rows,
 * each followed by one query for its JCarouselButton children, and the carousel endpoints end the
 * list with one extra card that returns to a menu. When no carousel row matches,
 * defineVariablesToCreateCard hands off to defaultMenuNotCreated for a placeholder card, and when
 * the user is missing, userNotFoundCard returns a login card. Every endpoint answers with HTTP 200
 * and a serialized Gson tree, whether or not the user was found.
 */
package com.obroro.leucobotapi.controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroro.leucobotapi.util.JBotUtils;
import com.obroro.leucobotapi.util.JRequestUtils;
import com.obroro.leucobotcommons.commons.entity.JBotFaq;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.entity.JCarousel;
import com.obroro.leucobotcommons.commons.entity.JCarouselButton;
import com.obroro.leucobotcommons.commons.entity.JMaintenanceItens;
import com.obroro.leucobotcommons.commons.entity.JOptions;
import com.obroro.leucobotcommons.commons.enums.ECarousel;
import com.obroro.leucobotcommons.commons.enums.ELanguage;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.ABotFaqCriteria;
import com.obroro.leucobotmodel.model.criteria.ACarouselButtonCriteria;
import com.obroro.leucobotmodel.model.criteria.ACarouselCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * Holds no fields, so each request builds its own Gson objects and nothing is shared between
 * calls; the public helpers further down are called by the endpoints above them.
 */
@Path("/bot/dynamic-content")
public class JBotDynamicContent {
	
	
	/**
	 * Builds a quick reply with a prompt, one option per maintenance item, then an Others option
	 * and a Back option, all in the user's language. For an unknown id the body is whatever
	 * JBotUtils.addResponseToJson returns for Status.OK and the message given, and the HTTP status
	 * stays 200.
	 */
	@GET
	@PermitAll
	@Path("/maintenance/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response maintenance(@PathParam("id") String id)
	throws Exception{
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentOptions = new JsonArray();
		JsonObject jsonContentOptionsOption = new JsonObject();

		// The user lookup decides everything below: a null result skips the maintenance query
		// entirely.
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(id);
		
		
		if(subscribedUser != null) {
			// Unlike the other lookups in this class, this call passes null for all three
			// arguments instead of a criteria map.
			List<JMaintenanceItens> registers = JServiceLocator.getMaintenanceService().readByCriteria(null, null, null);
			jsonContent.addProperty("scope", "immediate");
			// The options array is attached before it is filled; Gson keeps the reference, so
			// options appended later in this method still appear in the serialized output.
			jsonContent.add("options",jsonContentOptions);
			
			// getCulture() must be non-null here, since equals is called on it; any culture that
			// is neither the Portuguese nor the English code name falls through to the Spanish
			// text.
			if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
				jsonContent.addProperty("text","Selecione o item que apresenta problema");
			}
			else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
				jsonContent.addProperty("text","Select the item that has problem");
			}
			else {
				jsonContent.addProperty("text","Seleccione el elemento que presenta problema");
			}
			
			for(JMaintenanceItens register: registers) {
				// A new object is needed per item: re-adding one shared object would put the same
				// element in the array several times, and every option would show the last item's
				// name.
				jsonContentOptionsOption = new JsonObject();
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					// Item options carry only a text property, with no type or value, while the
					// Others and Back options below carry both.
					jsonContentOptionsOption.addProperty("text", register.getNamePortuguese());
				}
				else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
					jsonContentOptionsOption.addProperty("text", register.getNameEnglish());
				}
				else {
					jsonContentOptionsOption.addProperty("text", register.getNameSpanish());
				}
				jsonContentOptions.add(jsonContentOptionsOption);
			}
			
			//others
			jsonContentOptionsOption = new JsonObject();
			if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
				jsonContentOptionsOption.addProperty("text","Outros");
			}
			else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
				jsonContentOptionsOption.addProperty("text","Others");
			}
			else {
				jsonContentOptionsOption.addProperty("text","otros");
			}
			// type and value are set after the localized text, so the option serializes as text,
			// type, value, following Gson's insertion order.
			jsonContentOptionsOption.addProperty("type","text/plain");
			jsonContentOptionsOption.addProperty("value","Others");
			jsonContentOptions.add(jsonContentOptionsOption);
			
			//back
			jsonContentOptionsOption = new JsonObject();
			if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
				jsonContentOptionsOption.addProperty("text","Voltar | Menu");
			}
			else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
				jsonContentOptionsOption.addProperty("text","Back | Menu");
			}
			else {
				jsonContentOptionsOption.addProperty("text","Regreso | Menú");
			}
			jsonContentOptionsOption.addProperty("type","text/plain");
			// Like Others, the value stays Back in every language and only the displayed text is
			// localized.
			jsonContentOptionsOption.addProperty("value","Back");
			jsonContentOptions.add(jsonContentOptionsOption);

		}else {
			// Replaces the half-built object entirely; none of the prompt or options set above
			// exist in this branch.
			jsonContent = JBotUtils.addResponseToJson(Status.OK, "Usuário não autorizado");
		}
		
		// The body is the JSON text of whichever object was built; the status is always OK.
		return Response.ok(jsonContent.toString()).build();
	}
	
	
	/**
	 * Asks the user to confirm a sector, offering one option per name in the entities query
	 * parameter; only maintenance names become selectable replies that carry the payload
	 * parameter.
	 */
	@GET
	@PermitAll
	@Path("/entidades")
	@Produces(MediaType.APPLICATION_JSON)
	public Response entitiesFound(@QueryParam("userId") String userId, @QueryParam("entities") String entities, @QueryParam("payload") String payload)
	throws Exception{
		// A plain Gson instance is enough because the parameter is read as a generic ArrayList
		// rather than a typed list.
		Gson gson = new Gson();
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentOptions = new JsonArray();
		JsonObject jsonContentOptionsOption = new JsonObject();
		// The entities parameter must be JSON array text, e.g. ["Manutenção","Financeiro"]. Gson
		// parses it into an ArrayList, and each element is used as a String below, so elements are
		// expected to be JSON strings. Without the parameter there are no options.
		List<String> entitiesList = entities == null ? new ArrayList<String>() : (List<String>) gson.fromJson(entities, ArrayList.class);
		
		// This lookup runs after entities has been parsed, so malformed entities JSON raises a
		// Gson syntax exception even when the user does not exist.
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userId);
		if(subscribedUser == null) {
			// Returns early with the unauthorized body instead of sharing the final return, so the
			// prompt and options are never built for an unknown user.
			return Response.ok(JBotUtils.addResponseToJson(Status.OK, "Usuário não autorizado").toString()).build();
		}
		
		// options is attached before scope, so it appears first in the serialized object.
		jsonContent.add("options",jsonContentOptions);
		jsonContent.addProperty("scope", "immediate");
		
		if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
			jsonContent.addProperty("text","Me ajude a entender se estou no caminho certo. A sua solicitação é para algum desses setores?");
		}
		else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
			jsonContent.addProperty("text","Help me understand if I'm on the right track. Is your request for any of these sectors?");
		}
		else {
			jsonContent.addProperty("text","Me ayude a entender si estoy en el camino correcto. ¿Su solicitud es para alguno de esos sectores?");
		}
		
		for(String entity : entitiesList) {
			jsonContentOptionsOption = new JsonObject();
			// The option is added to the array before its properties are set; this works because
			// the array holds the object reference, not a copy.
			jsonContentOptions.add(jsonContentOptionsOption);
			
			jsonContentOptionsOption.addProperty("text",entity);
			
			// Only the Portuguese, English and Spanish maintenance names get a type and the
			// payload as value; every other entity stays a text-only option. For entities
			// ["Financeiro","Maintenance"] the output is {"text":"Financeiro"} followed by
			// {"text":"Maintenance","type":"text/plain","value":payload}.
			if(entity.equals("Manutenção")||entity.equals("Maintenance")||entity.equals("Mantenimiento")) {
				jsonContentOptionsOption.addProperty("type","text/plain");
				jsonContentOptionsOption.addProperty("value",payload);
			}
		}
		
		return Response.ok(jsonContent.toString()).build();
	}
	
	/**
	 * Looks up FAQ rows whose place name equals faqName and replies with the first row's localized
	 * description, an optional extra message, and one option per entry in its option list.
	 */
	@GET
	@PermitAll
	@Path("/faq")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFaq(@QueryParam("userId") String userId, @QueryParam("faqName") String faqName)
	throws Exception{
		// Starts null; each of the three branches below assigns a fresh object before it is
		// serialized.
		JsonObject jsonContent = null;

		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userId);
		Map<Long, Object> criteria = new HashMap<>();
		// faqName is put into the criteria as given, including when the query parameter is absent.
		criteria.put(ABotFaqCriteria.PLACE_NAME_EQ, faqName);
	
		// The FAQ query runs before the user check, so it is executed even when the user turns out
		// to be missing.
		List<JBotFaq> faqs = JServiceLocator.getBotFaqService().readByCriteria(criteria, null, null);
		
		if(subscribedUser != null) {
			// Only the first match is used; any further rows with the same place name are ignored.
			if(faqs != null && faqs.size() > 0 ) {
				jsonContent = new JsonObject();
				JsonArray jsonContentOptions = new JsonArray();
				
				jsonContent.addProperty("scope", "immediate");
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					// The message is appended only when it is non-null and non-empty, separated by
					// a blank line. Description D with message M gives D, two newlines, then M;
					// with a null or empty message the text is just D.
					jsonContent.addProperty("text" ,
							faqs.get(0).getDescriptionPortuguese() +
							( (faqs.get(0).getMessagePortuguese()!=null && faqs.get(0).getMessagePortuguese().length() > 0 ) 
								 ? "\n\n"+faqs.get(0).getMessagePortuguese() : "" ) );				
					}
				else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
					// Same composition as the Portuguese branch, using the English description and
					// message.
					jsonContent.addProperty("text" ,
							faqs.get(0).getDescriptionEnglish() +
							((faqs.get(0).getMessageEnglish()!=null && faqs.get(0).getMessageEnglish().length() > 0 ) 
									? "\n\n"+faqs.get(0).getMessageEnglish() :"" ) );
					}
				else {
					// Fallback for any culture that is neither Portuguese nor English, using the
					// Spanish fields.
					jsonContent.addProperty("text" ,
							faqs.get(0).getDescriptionSpanish() +
							( (faqs.get(0).getMessageSpanish()!=null && faqs.get(0).getMessageSpanish().length() > 0 ) 
								 ? "\n\n"+faqs.get(0).getMessageSpanish() : "" ) );
				}
				

				// options is added after text, so text precedes options in the output.
				jsonContent.add("options",jsonContentOptions);
				
				// Every option becomes a selectable text/plain reply whose value is the option's
				// payload; only the label text is localized.
				for(JOptions option: faqs.get(0).getOptions()) {
					JsonObject jsonContentOptionsOption = new JsonObject();
					if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())){
						jsonContentOptionsOption.addProperty("text", option.getNamePortuguese());
					}
					else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
						jsonContentOptionsOption.addProperty("text", option.getNameEnglish());
					}
					else {
						jsonContentOptionsOption.addProperty("text", option.getNameSpanish());
					}
					jsonContentOptionsOption.addProperty("type","text/plain");
					jsonContentOptionsOption.addProperty("value", option.getPayload());
					jsonContentOptions.add(jsonContentOptionsOption);
				}
				
				
			}
			else {
				jsonContent = new JsonObject();
				jsonContent.addProperty("scope", "immediate");
				// Shown when the FAQ query returns null or an empty list; this text is Portuguese
				// whatever the user's culture.
				jsonContent.addProperty("text", "FAQ não encontrada!");

			}
		}
		else {
			jsonContent = new JsonObject();
			jsonContent.addProperty("scope", "immediate");
			// The unknown-user reply has scope and text but no options array.
			jsonContent.addProperty("text", "Usuário não autorizado!");
		}
		
		// All three outcomes return HTTP 200; callers distinguish them only by the text.
		return Response.ok(jsonContent.toString()).build();
	}
	
	
	/**
	 * Serves the main menu: active carousels of the MAIN_MENU type are rendered by
	 * buildServiceMenu, an empty result falls back to the placeholder card, and an unknown id
	 * yields the login card.
	 */
	@GET
	@PermitAll
	@Path("/main-menu/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getMainMenu(@PathParam("id") String id)
	throws Exception{
		String response;
		
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(id);
		Map<Long, Object> criteria = new HashMap<>();
		// TYPE_EQ receives the enum's id and ACTIVE_EQ receives Boolean.TRUE, so only active
		// main-menu carousels are returned.
		criteria.put(ACarouselCriteria.TYPE_EQ, ECarousel.MAIN_MENU.getId());
		criteria.put(ACarouselCriteria.ACTIVE_EQ, Boolean.TRUE);
		// The carousel query is executed before the user is checked, so it runs even for unknown
		// ids.
		List<JCarousel> cards = JServiceLocator.getCarouselService().readByCriteria(criteria, null, null);
		
		if(subscribedUser != null) {
			if(cards != null && cards.size() > 0) {
				// buildServiceMenu receives the user and the non-empty card list and does all
				// remaining JSON building, including the trailing back card.
				response = buildServiceMenu(subscribedUser,cards);
			}else {
				
				// Menu type 1 makes the placeholder button send the action menu.
				response = defineVariablesToCreateCard(subscribedUser,1);
				
			}
		}else {
			// The raw path id is passed on so the login card can link back to the same contact.
			response = userNotFoundCard(id);
		}
		
		return Response.ok(response).build();
	}
	
	/**
	 * Builds the nearby-menu carousel inline, in the same shape as buildServiceMenu, but web-link
	 * buttons always take their target from the webViewModeMessenger field and keep the stored URL
	 * unchanged.
	 */
	@GET
	@PermitAll
	@Path("/nearby-menu/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getNearbyMenu(@PathParam("id") String id)
	throws Exception{
		String response;
		
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(id);
		Map<Long, Object> criteria = new HashMap<>();
		// Same filter as the main menu except for the NEARBY_MENU type id.
		criteria.put(ACarouselCriteria.TYPE_EQ, ECarousel.NEARBY_MENU.getId());
		criteria.put(ACarouselCriteria.ACTIVE_EQ, Boolean.TRUE);
		List<JCarousel> cards = JServiceLocator.getCarouselService().readByCriteria(criteria, null, null);
		
		// These builders are declared up front and reassigned for every card and button, so the
		// initial objects created here never reach the output.
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentItens = new JsonArray();
        JsonObject JsonContentItensItem = new JsonObject();
        JsonObject JsonContentItensItemHeader = new JsonObject();
        JsonObject JsonContentItensItemHeaderValue = new JsonObject();
        JsonArray JsonContentItensItemOptions = new JsonArray();
        JsonObject JsonContentItensItemOptionsOption = new JsonObject();
        JsonObject JsonContentItensItemOptionsOptionLabel = new JsonObject();
        JsonObject JsonContentItensItemOptionsOptionLabelValue = new JsonObject();
        JsonObject JsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
		
		if(subscribedUser != null) {
			if(cards != null && cards.size() > 0) {
				
                // items is added before itemType and before any card exists; the array is filled
                // through its reference inside the loop.
                jsonContent.add("items", jsonContentItens);
                jsonContent.addProperty("itemType", "application/vnd.lime.document-select+json");
				
                //Create cards
				
                for(JCarousel card: cards) {
                	
                	// Fresh card, header and options objects are created per carousel; reusing
                	// them would make every card in the array the same object showing the last
                	// carousel.
                	JsonContentItensItem = new JsonObject();
                	JsonContentItensItemHeader = new JsonObject();
    				JsonContentItensItemOptions = new JsonArray();
    				JsonContentItensItemHeaderValue = new JsonObject();
    				
    				jsonContentItens.add(JsonContentItensItem);
    				JsonContentItensItem.add("header",JsonContentItensItemHeader);
    				JsonContentItensItem.add("options", JsonContentItensItemOptions);
    				JsonContentItensItemHeader.add("value", JsonContentItensItemHeaderValue);
    				JsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
    				JsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
    				JsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
    				// The image address is the base returned by JRequestUtils.getURL() followed by
    				// /res/img/c/ and the carousel id, so carousel 7 yields that base plus
    				// /res/img/c/7.
    				JsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/c/"+card.getId());
    				
    				// Title and text come from the carousel's fields for the user's language, with
    				// Spanish for any other culture.
    				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
        				JsonContentItensItemHeaderValue.addProperty("title",card.getTitlePortuguese());
        				JsonContentItensItemHeaderValue.addProperty("text",card.getDescriptionPortuguese());
    	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    	    			JsonContentItensItemHeaderValue.addProperty("title",card.getTitleEnglish());
    	    			JsonContentItensItemHeaderValue.addProperty("text",card.getDescriptionEnglish());
    	    		}else {
    	    			JsonContentItensItemHeaderValue.addProperty("title",card.getTitleSpanish());
    	    			JsonContentItensItemHeaderValue.addProperty("text",card.getDescriptionSpanish());
    	    		}
    				
    				// The map still holds the carousel filters from the first query; clearing it
    				// makes the button query receive only the parent filter.
    				criteria.clear();
    				criteria.put(ACarouselButtonCriteria.PARENT_EQ, card.getId());
    				// One button query runs per card, so n carousels cost n extra queries.
    				List<JCarouselButton> buttons = JServiceLocator.getCarouselButtonService().readByCriteria(criteria, null, null);
    				
    				for(JCarouselButton button: buttons) {
    					
    					JsonContentItensItemOptionsOption = new JsonObject();
    					JsonContentItensItemOptionsOptionLabel = new JsonObject();
    					JsonContentItensItemOptionsOptionLabelValue = new JsonObject();
    					
    	    			// A non-null, non-empty URL makes the button a web link; anything else is
    	    			// treated as a message button.
    	    			if(button.getUrl() != null && !button.getUrl().isEmpty()) {
    	    				//Web View
    	    				JsonContentItensItemOptionsOption.add("label",JsonContentItensItemOptionsOptionLabel);
    	    				// For web links the label itself holds type and value, and the option
    	    				// gets no separate value object.
    	    				JsonContentItensItemOptionsOptionLabel.addProperty("type", "application/vnd.lime.web-link+json");
    	    				JsonContentItensItemOptionsOptionLabel.add("value",JsonContentItensItemOptionsOptionLabelValue);
    	    				JsonContentItensItemOptionsOptionLabelValue.addProperty("uri", button.getUrl());
    	    				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
    	    					// Web-link buttons put the button name in text and the separate
    	    					// button title in title.
    	    					JsonContentItensItemOptionsOptionLabelValue.addProperty("text",button.getNamePortuguese());
    	    					JsonContentItensItemOptionsOptionLabelValue.addProperty("title",button.getTitleBtnPortuguese());
    	    		    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    	    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("text",button.getNameEnglish());
    	    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("title",button.getTitleBtnEnglish());
    	    		    		}else {
    	    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("text",button.getNameSpanish());
    	    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("title",button.getTitleBtnSpanish());
    	    		    		}
    	    				// The target is derived from getWebViewModeMessenger through
    	    				// ECarousel.getName for every user, whatever their source.
    	    				JsonContentItensItemOptionsOptionLabelValue.addProperty("target",ECarousel.getName(button.getWebViewModeMessenger()));
    	    				
    	    			}else {
    	    				//Send Message
    	    				JsonContentItensItemOptionsOption.add("label",JsonContentItensItemOptionsOptionLabel);
        	    			// Message buttons carry both a label, the localized button name, and a
        	    			// value, which is what gets sent.
        	    			JsonContentItensItemOptionsOption.add("value",JsonContentItensItemOptionsOptionLabelValue);
        					JsonContentItensItemOptionsOptionLabel.addProperty("type", "text/plain");
        					if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
        						JsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNamePortuguese());    		    		
        		    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
        		    			JsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameEnglish());
        		    		}else {
        		    			JsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameSpanish());
        		    		}
        					// getPayloadType() must be non-null. text/plain sends the payload as a
        					// string; any other type is sent under that type with the payload
        					// parsed into a JSON object.
        					if(button.getPayloadType().equals(MediaType.TEXT_PLAIN)) {
        						JsonContentItensItemOptionsOptionLabelValue.addProperty("type","text/plain");
        						JsonContentItensItemOptionsOptionLabelValue.addProperty("value",button.getPayload());
        					}else {
        						JsonContentItensItemOptionsOptionLabelValue.addProperty("type",button.getPayloadType());
        						// The payload must be a JSON object: malformed text makes Gson
        						// throw a syntax exception and any other JSON value makes
        						// getAsJsonObject throw, either of which escapes the endpoint.
        						JsonContentItensItemOptionsOptionLabelValue.add("value", new JsonParser().parse(button.getPayload()).getAsJsonObject());
        					}
    	    			}
    	    			
    					
    	    			// Options are appended only after they are fully populated, in the order
    	    			// the button query returns them.
    	    			JsonContentItensItemOptions.add(JsonContentItensItemOptionsOption);
    				}	
    	    		
		         }
				
                //Creates back to main menu Button 
                JsonContentItensItem = new JsonObject();
				// Every builder is replaced so the back card shares no object with the last
				// carousel card or button.
				JsonContentItensItemOptions = new JsonArray();
				JsonContentItensItemHeader = new JsonObject();
				JsonContentItensItemHeaderValue = new JsonObject();
				JsonContentItensItemOptionsOption = new JsonObject();
				JsonContentItensItemOptionsOptionLabel = new JsonObject();
				JsonContentItensItemOptionsOptionLabelValue = new JsonObject();
				JsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
				
				// The back card is appended after all carousel cards, so it is always the last
				// item.
				jsonContentItens.add(JsonContentItensItem);
				JsonContentItensItem.add("header",JsonContentItensItemHeader);
				JsonContentItensItem.add("options", JsonContentItensItemOptions);
				JsonContentItensItemHeader.add("value", JsonContentItensItemHeaderValue);
				JsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
				JsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
				JsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
				// The back card uses the fixed voltar.jpg image under /res/img/d/ instead of a
				// carousel id.
				JsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/d/voltar.jpg");
				
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					JsonContentItensItemHeaderValue.addProperty("title","VOLTAR");
					JsonContentItensItemHeaderValue.addProperty("text","MENU");
	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
	    			JsonContentItensItemHeaderValue.addProperty("title","BACK");
	    			JsonContentItensItemHeaderValue.addProperty("text","MENU");
	    		}else {
	    			JsonContentItensItemHeaderValue.addProperty("title","REGRESO");
	    			JsonContentItensItemHeaderValue.addProperty("text","MENÚ");
	    		}
    					
				JsonContentItensItemOptions.add(JsonContentItensItemOptionsOption);
				JsonContentItensItemOptionsOption.add("label",JsonContentItensItemOptionsOptionLabel);
				JsonContentItensItemOptionsOption.add("value",JsonContentItensItemOptionsOptionLabelValue);
				// The back button's value nests one level deeper than message buttons:
				// {"type":"application/json","value":{"action":"menu"}}.
				JsonContentItensItemOptionsOptionLabelValue.add("value", JsonContentItensItemOptionsOptionLabelValueValue);
				JsonContentItensItemOptionsOptionLabel.addProperty("type","text/plain");
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					JsonContentItensItemOptionsOptionLabel.addProperty("value","MENU | PRINCIPAL");
	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
	    			JsonContentItensItemOptionsOptionLabel.addProperty("value","MENU | MAIN");
	    		}else {
	    			JsonContentItensItemOptionsOptionLabel.addProperty("value","MENÚ | PRINCIPAL");
	    		}
				JsonContentItensItemOptionsOptionLabelValue.addProperty("type","application/json");
				JsonContentItensItemOptionsOptionLabelValueValue.addProperty("action","menu");
				
			
				// Only this branch serializes jsonContent; the other branches return strings built
				// by the helpers.
				response = jsonContent.toString();
			}else {
				
				// Like the main menu, an empty nearby menu falls back to menu type 1, whose button
				// sends the action menu.
				response = defineVariablesToCreateCard(subscribedUser,1);
			}
		}else {
			
			response = userNotFoundCard(id);
		}
		
		return Response.ok(response).build();
	}
	
	
	/**
	 * Lists the active top-level DYNAMIC_MENU carousels as cards, each button sending the card's
	 * id with the action template-cards, followed by the back-to-main-menu card.
	 */
	@GET
	@PermitAll
	@Path("/carousel-templates/{id}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllCarouselTemplates(@PathParam("id") String id)
	throws Exception{
		String response;
		
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(id);
		Map<Long, Object> criteria = new HashMap<>();
		
		// FATHER_NULL is given the string IS NULL as its value, while the other two criteria
		// receive a real id and a Boolean.
		criteria.put(ACarouselCriteria.FATHER_NULL, "IS NULL");
		criteria.put(ACarouselCriteria.ACTIVE_EQ, Boolean.TRUE);
		criteria.put(ACarouselCriteria.TYPE_EQ, ECarousel.DYNAMIC_MENU.getId());
		// The query runs before the user check, as in the other carousel endpoints.
		List<JCarousel> cards = JServiceLocator.getCarouselService().readByCriteria(criteria, null, null);
		
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentItens = new JsonArray();
		JsonObject jsonContentItensItem = new JsonObject();
		JsonObject jsonContentItensItemHeader = new JsonObject();
		JsonObject jsonContentItensItemHeaderValue = new JsonObject();
		JsonArray jsonContentItensItemOptions = new JsonArray();
		JsonObject jsonContentItensItemOptionsOption = new JsonObject();
		JsonObject jsonContentItensItemOptionsOptionLabel = new JsonObject();
		JsonObject jsonContentItensItemOptionsOptionLabelValue = new JsonObject();
		JsonObject jsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
		
		if(subscribedUser != null) {
			if(cards != null && cards.size() > 0) {
				jsonContent.add("items", jsonContentItens);
                jsonContent.addProperty("itemType", "application/vnd.lime.document-select+json");
				
                //Create cards
				for(JCarousel template: cards) {
					// Per-template objects are recreated so each card in the array is a distinct
					// element.
					jsonContentItensItem = new JsonObject();
					jsonContentItensItemHeader = new JsonObject();
					jsonContentItensItemHeaderValue = new JsonObject();
					jsonContentItensItemOptions = new JsonArray();
					
					jsonContentItens.add(jsonContentItensItem);
    				jsonContentItensItem.add("header",jsonContentItensItemHeader);
    				jsonContentItensItem.add("options", jsonContentItensItemOptions);
    				jsonContentItensItemHeader.add("value", jsonContentItensItemHeaderValue);
    				jsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
    				jsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
    				jsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
    				// The card image follows the same base plus /res/img/c/ plus carousel id
    				// pattern as the other carousels.
    				jsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/c/"+template.getId());
    				
    				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
    					jsonContentItensItemHeaderValue.addProperty("title",template.getTitlePortuguese());
    					jsonContentItensItemHeaderValue.addProperty("text",template.getDescriptionPortuguese());
    	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    	    			jsonContentItensItemHeaderValue.addProperty("title",template.getTitleEnglish());
    	    			jsonContentItensItemHeaderValue.addProperty("text",template.getDescriptionEnglish());
    	    		}else {
    	    			jsonContentItensItemHeaderValue.addProperty("title",template.getTitleSpanish());
    	    			jsonContentItensItemHeaderValue.addProperty("text",template.getDescriptionSpanish());
    	    		}
    				
    				// Cleared so the button lookup does not also carry the FATHER_NULL, ACTIVE_EQ
    				// and TYPE_EQ keys.
    				criteria.clear();
    				criteria.put(ACarouselButtonCriteria.PARENT_EQ, template.getId());
    				List<JCarouselButton> buttons = JServiceLocator.getCarouselButtonService().readByCriteria(criteria, null, null);

    				// All buttons here are message buttons; the URL and payload fields of a button
    				// are not read in this endpoint.
    				for(JCarouselButton button: buttons) {
    					
    					jsonContentItensItemOptionsOption = new JsonObject();
    					jsonContentItensItemOptionsOptionLabel = new JsonObject();
    					jsonContentItensItemOptionsOptionLabelValue = new JsonObject();
    					// A fresh inner value object per button keeps buttons from sharing and
    					// overwriting one payload.
    					jsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
    					
    					// The option is attached to the card first and then filled through its
    					// references.
    					jsonContentItensItemOptions.add(jsonContentItensItemOptionsOption);
    					jsonContentItensItemOptionsOption.add("label",jsonContentItensItemOptionsOptionLabel);
    					jsonContentItensItemOptionsOption.add("value", jsonContentItensItemOptionsOptionLabelValue);
    					jsonContentItensItemOptionsOptionLabel.addProperty("type", "text/plain");
    					
    					if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
    						jsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNamePortuguese());
    		    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    		    			jsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameEnglish());
    		    		}else {
    		    			jsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameSpanish());
    		    		}
    					
    					jsonContentItensItemOptionsOptionLabelValue.addProperty("type","application/json");
    					jsonContentItensItemOptionsOptionLabelValue.add("value",jsonContentItensItemOptionsOptionLabelValueValue);
    					// The value is the template's id, not the button's, so every button on one
    					// card sends the same payload. Template 12 with two buttons makes both
    					// send {"value":12,"action":"template-cards"}.
    					jsonContentItensItemOptionsOptionLabelValueValue.addProperty("value", template.getId());
    					jsonContentItensItemOptionsOptionLabelValueValue.addProperty("action", "template-cards");
    					
    				}
                }
                
                //Creates back to main menu Button 
                
                jsonContentItensItem = new JsonObject();
				// The back card is built from fresh objects, with the same header image and labels
				// as the main-menu back card.
				jsonContentItensItemOptions = new JsonArray();
				jsonContentItensItemHeader = new JsonObject();
				jsonContentItensItemHeaderValue = new JsonObject();
				jsonContentItensItemOptionsOption = new JsonObject();
				jsonContentItensItemOptionsOptionLabel = new JsonObject();
				jsonContentItensItemOptionsOptionLabelValue = new JsonObject();
				jsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
				
				jsonContentItens.add(jsonContentItensItem);
				jsonContentItensItem.add("header",jsonContentItensItemHeader);
				jsonContentItensItem.add("options", jsonContentItensItemOptions);
				jsonContentItensItemHeader.add("value", jsonContentItensItemHeaderValue);
				jsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
				jsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
				jsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
				jsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/d/voltar.jpg");
				
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					jsonContentItensItemHeaderValue.addProperty("title","VOLTAR");
					jsonContentItensItemHeaderValue.addProperty("text","MENU");
	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
	    			jsonContentItensItemHeaderValue.addProperty("title","BACK");
	    			jsonContentItensItemHeaderValue.addProperty("text","MENU");
	    		}else {
	    			jsonContentItensItemHeaderValue.addProperty("title","REGRESO");
	    			jsonContentItensItemHeaderValue.addProperty("text","MENÚ");
	    		}
    					
				jsonContentItensItemOptions.add(jsonContentItensItemOptionsOption);
				jsonContentItensItemOptionsOption.add("label",jsonContentItensItemOptionsOptionLabel);
				jsonContentItensItemOptionsOption.add("value",jsonContentItensItemOptionsOptionLabelValue);
				jsonContentItensItemOptionsOptionLabel.addProperty("type","text/plain");
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					jsonContentItensItemOptionsOptionLabel.addProperty("value","MENU | PRINCIPAL");
	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
	    			jsonContentItensItemOptionsOptionLabel.addProperty("value","MENU | MAIN");
	    		}else {
	    			jsonContentItensItemOptionsOptionLabel.addProperty("value","MENÚ | PRINCIPAL");
	    		}
				// The value nests {"action":"menu"} under a JSON payload, matching the back card
				// of the other carousel builders.
				jsonContentItensItemOptionsOptionLabelValue.addProperty("type","application/json");
				jsonContentItensItemOptionsOptionLabelValue.add("value",jsonContentItensItemOptionsOptionLabelValueValue);
				jsonContentItensItemOptionsOptionLabelValueValue.addProperty("action","menu");				
				response = jsonContent.toString();
			}else {
				
				// An empty template list falls back to menu type 1, the same placeholder as the
				// main menu.
				response = defineVariablesToCreateCard(subscribedUser,1);
			}
		}else {
	
			response = userNotFoundCard(id);
		}
		
		return Response.ok(response).build();
	}
	
	
	/**
	 * Shows the active child carousels of carouselId, each button sending its own localized
	 * description with the action card-detail, plus a final card that leads to the informative
	 * menu. carouselId is bound as a Long, so a non-numeric path segment is rejected by JAX-RS
	 * before this method runs.
	 */
	@GET
	@PermitAll
	@Path("/specific-template/{carouselId}/{userId}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSpecificTemplate(@PathParam("carouselId") Long carouselId, @PathParam("userId") String userId)
	throws Exception{
		String response;
		
		JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userId);
		Map<Long, Object> criteria = new HashMap<>();
		// FATHER_EQ with the given id selects the children of that carousel instead of top-level
		// rows.
		criteria.put(ACarouselCriteria.FATHER_EQ, carouselId);
		criteria.put(ACarouselCriteria.ACTIVE_EQ, Boolean.TRUE);
		List<JCarousel> cards = JServiceLocator.getCarouselService().readByCriteria(criteria, null, null);
		
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentItens = new JsonArray();
		JsonObject jsonContentItensItem = new JsonObject();
		JsonObject jsonContentItensItemHeader = new JsonObject();
		JsonObject jsonContentItensItemHeaderValue = new JsonObject();
		JsonArray jsonContentItensItemOptions = new JsonArray();
		JsonObject jsonContentItensItemOptionsOption = new JsonObject();
		JsonObject jsonContentItensItemOptionsOptionLabel = new JsonObject();
		JsonObject jsonContentItensItemOptionsOptionLabelValue = new JsonObject();
		JsonObject jsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
		
		if(subscribedUser != null) {
			if(cards != null && cards.size() > 0 ) {
				jsonContent.add("items", jsonContentItens);
                jsonContent.addProperty("itemType", "application/vnd.lime.document-select+json");
			
                //Create cards
				for(JCarousel template: cards) {
					// New card objects per child carousel, attached to the items array before they
					// are filled.
					jsonContentItensItem = new JsonObject();
					jsonContentItensItemOptions = new JsonArray();
					jsonContentItensItemHeader = new JsonObject();
					jsonContentItensItemHeaderValue = new JsonObject();
					
					jsonContentItens.add(jsonContentItensItem);
    				jsonContentItensItem.add("header",jsonContentItensItemHeader);
    				jsonContentItensItem.add("options", jsonContentItensItemOptions);
    				jsonContentItensItemHeader.add("value", jsonContentItensItemHeaderValue);
    				jsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
    				jsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
    				jsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
    				// The image address uses the child carousel's id.
    				jsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/c/"+template.getId());
    				
    				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
    					jsonContentItensItemHeaderValue.addProperty("title",template.getTitlePortuguese());
    					jsonContentItensItemHeaderValue.addProperty("text",template.getDescriptionPortuguese());
    	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    	    			jsonContentItensItemHeaderValue.addProperty("title",template.getTitleEnglish());
    	    			jsonContentItensItemHeaderValue.addProperty("text",template.getDescriptionEnglish());
    	    		}else {
    	    			jsonContentItensItemHeaderValue.addProperty("title",template.getTitleSpanish());
    	    			jsonContentItensItemHeaderValue.addProperty("text",template.getDescriptionSpanish());
    	    		}
    				
    				// Cleared so only the parent filter reaches the button query.
    				criteria.clear();
    				criteria.put(ACarouselButtonCriteria.PARENT_EQ, template.getId());
    				List<JCarouselButton> buttons = JServiceLocator.getCarouselButtonService().readByCriteria(criteria, null, null);
    				
    				for(JCarouselButton button: buttons) {
    					// Every per-button object is recreated, including the inner payload, so
    					// each option holds its own description.
    					jsonContentItensItemOptionsOption = new JsonObject();
    					jsonContentItensItemOptionsOptionLabel = new JsonObject();
    					jsonContentItensItemOptionsOptionLabelValue = new JsonObject();
    					jsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
    					
    					jsonContentItensItemOptions.add(jsonContentItensItemOptionsOption);
    					jsonContentItensItemOptionsOption.add("label",jsonContentItensItemOptionsOptionLabel);
    					jsonContentItensItemOptionsOption.add("value", jsonContentItensItemOptionsOptionLabelValue);
    					jsonContentItensItemOptionsOptionLabel.addProperty("type", "text/plain");
    					
    					if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
    						jsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNamePortuguese());
    		    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    		    			jsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameEnglish());
    		    		}else {
    		    			jsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameSpanish());
    		    		}
    					
    					jsonContentItensItemOptionsOptionLabelValue.addProperty("type","application/json");
    					jsonContentItensItemOptionsOptionLabelValue.add("value",jsonContentItensItemOptionsOptionLabelValueValue);
    					// Unlike the template list, the payload value is the button's description
    					// in the user's language, with Spanish as the fallback.
    					if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
    						jsonContentItensItemOptionsOptionLabelValueValue.addProperty("value", button.getDescriptionPortuguese());
    		    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    		    			jsonContentItensItemOptionsOptionLabelValueValue.addProperty("value", button.getDescriptionEnglish());
    		    		}else {
    		    			jsonContentItensItemOptionsOptionLabelValueValue.addProperty("value", button.getDescriptionSpanish());
    		    		}
    					// action is set after value, so it follows value in the serialized
    					// payload.
    					jsonContentItensItemOptionsOptionLabelValueValue.addProperty("action", "card-detail");
    					
    				}
                }
                
                //Creates back to informative menu Button 
                jsonContentItensItem = new JsonObject();
				// The back card here is labelled as the informative menu and sends a different
				// action from the other back cards.
				jsonContentItensItemOptions = new JsonArray();
				jsonContentItensItemHeader = new JsonObject();
				jsonContentItensItemHeaderValue = new JsonObject();
				jsonContentItensItemOptionsOption = new JsonObject();
				jsonContentItensItemOptionsOptionLabel = new JsonObject();
				jsonContentItensItemOptionsOptionLabelValue = new JsonObject();
				jsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();	
				
				jsonContentItens.add(jsonContentItensItem);
				jsonContentItensItem.add("header",jsonContentItensItemHeader);
				jsonContentItensItem.add("options", jsonContentItensItemOptions);
				jsonContentItensItemHeader.add("value", jsonContentItensItemHeaderValue);
				jsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
				jsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
				jsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
				jsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/d/voltar.jpg");
				
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					jsonContentItensItemHeaderValue.addProperty("title","VOLTAR");
					jsonContentItensItemHeaderValue.addProperty("text","MENU");
	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
	    			jsonContentItensItemHeaderValue.addProperty("title","BACK");
	    			jsonContentItensItemHeaderValue.addProperty("text","MENU");
	    		}else {
	    			jsonContentItensItemHeaderValue.addProperty("title","REGRESO");
	    			jsonContentItensItemHeaderValue.addProperty("text","MENÚ");
	    		}
    					
				jsonContentItensItemOptions.add(jsonContentItensItemOptionsOption);
				jsonContentItensItemOptionsOption.add("label",jsonContentItensItemOptionsOptionLabel);
				jsonContentItensItemOptionsOption.add("value",jsonContentItensItemOptionsOptionLabelValue);
				jsonContentItensItemOptionsOptionLabel.addProperty("type","text/plain");
				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
					jsonContentItensItemOptionsOptionLabel.addProperty("value","Menu Informativo");
	    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
	    			jsonContentItensItemOptionsOptionLabel.addProperty("value","Informative Menu");
	    		}else {
	    			jsonContentItensItemOptionsOptionLabel.addProperty("value","Menú de información");
	    		}
				jsonContentItensItemOptionsOptionLabelValue.addProperty("type","application/json");
				jsonContentItensItemOptionsOptionLabelValue.add("value",jsonContentItensItemOptionsOptionLabelValueValue);
				// The action id-amenities matches the payload that menu type 2 uses in
				// defineVariablesToCreateCard.
				jsonContentItensItemOptionsOptionLabelValueValue.addProperty("action","id-amenities");
				
				response = jsonContent.toString();
			}else {
				
				// An empty child list uses menu type 2, whose placeholder button sends
				// id-amenities instead of menu.
				response = defineVariablesToCreateCard(subscribedUser,2);
			}
			
		}else {
			
			response = userNotFoundCard(userId);
		}
		
		return Response.ok(response).build();
	}

	/**
	 * Serializes the main-menu carousel for a known user and a non-empty card list: one card per
	 * carousel with its buttons, then a back card whose button sends the action menu. Web-link
	 * buttons choose their target from the user's source and can get user data appended to their
	 * URL.
	 */
	public String buildServiceMenu(JBotUser subscribedUser, List<JCarousel> cards)
	throws Exception{
		// The criteria map is local and only ever carries the parent filter for the per-card
		// button queries.
		Map<Long, Object> criteria = new HashMap<>();
		
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentItens = new JsonArray();
        JsonObject JsonContentItensItem = new JsonObject();
        JsonObject JsonContentItensItemHeader = new JsonObject();
        JsonObject JsonContentItensItemHeaderValue = new JsonObject();
        JsonArray JsonContentItensItemOptions = new JsonArray();
        JsonObject JsonContentItensItemOptionsOption = new JsonObject();
        JsonObject JsonContentItensItemOptionsOptionLabel = new JsonObject();
        JsonObject JsonContentItensItemOptionsOptionLabelValue = new JsonObject();
        JsonObject JsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
        
        // itemType is added first and items only at the end, so in the output itemType precedes
        // items, following Gson's insertion order.
        jsonContent.addProperty("itemType", "application/vnd.lime.document-select+json");
		
        //Create cards
        for(JCarousel card: cards) {
        	JsonContentItensItem = new JsonObject();
        	JsonContentItensItemHeader = new JsonObject();
        	JsonContentItensItemHeaderValue = new JsonObject();
        	JsonContentItensItemOptions = new JsonArray();
            
        	// The header is filled before it is attached; order does not matter for the output
        	// because Gson holds references.
        	JsonContentItensItemHeader.add("value", JsonContentItensItemHeaderValue);
			JsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
			JsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
			JsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
			JsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/c/"+card.getId());
			
			JsonContentItensItem.add("header",JsonContentItensItemHeader);
			JsonContentItensItem.add("options", JsonContentItensItemOptions);
			
			// Cards are appended in the order the carousel query returned them.
			jsonContentItens.add(JsonContentItensItem);
			
			if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
				JsonContentItensItemHeaderValue.addProperty("title",card.getTitlePortuguese());
				JsonContentItensItemHeaderValue.addProperty("text",card.getDescriptionPortuguese());
    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    			JsonContentItensItemHeaderValue.addProperty("title",card.getTitleEnglish());
    			JsonContentItensItemHeaderValue.addProperty("text",card.getDescriptionEnglish());
    		}else {
    			JsonContentItensItemHeaderValue.addProperty("title",card.getTitleSpanish());
    			JsonContentItensItemHeaderValue.addProperty("text",card.getDescriptionSpanish());
    		}
			
			// Cleared on each card so the filter contains only the current card's id.
			criteria.clear();
			criteria.put(ACarouselButtonCriteria.PARENT_EQ, card.getId());
			List<JCarouselButton> buttons = JServiceLocator.getCarouselButtonService().readByCriteria(criteria, null, null);
			
			for(JCarouselButton button: buttons) {
				
				JsonContentItensItemOptionsOption = new JsonObject();
				JsonContentItensItemOptionsOptionLabel = new JsonObject();
				JsonContentItensItemOptionsOptionLabelValue = new JsonObject();
				
    			// A non-null, non-empty URL selects the web-link form; otherwise a message button
    			// is built.
    			if(button.getUrl() != null && !button.getUrl().isEmpty()) {
    				//Web View
    				JsonContentItensItemOptionsOption.add("label",JsonContentItensItemOptionsOptionLabel);
    				JsonContentItensItemOptionsOptionLabel.add("value",JsonContentItensItemOptionsOptionLabelValue);
    				
    				JsonContentItensItemOptionsOptionLabel.addProperty("type", "application/vnd.lime.web-link+json");
    				
    				// A non-null source containing the substring tested here selects the
    				// webViewModeMessenger target; every other source, including null, uses
    				// webViewModeBlipChat.
    				if(subscribedUser.getSource()!=null && (subscribedUser.getSource().contains("Messenger"))){
    					JsonContentItensItemOptionsOptionLabelValue.addProperty("target",ECarousel.getName(button.getWebViewModeMessenger()));
    				}else {
    					JsonContentItensItemOptionsOptionLabelValue.addProperty("target",ECarousel.getName(button.getWebViewModeBlipChat()));
    				}
    				
    				// A URL containing carrinho gets the user id and a lang parameter appended.
    				// For URL U, user id 42 and culture pt-BR, the uri becomes U followed by
    				// 42&lang=pt; a culture without a hyphen is appended whole.
    				if(button.getUrl().contains("carrinho")) {
    					JsonContentItensItemOptionsOptionLabelValue.addProperty("uri", button.getUrl()+subscribedUser.getId()+"&lang="+subscribedUser.getCulture().split("-")[0]);
    				}else if(button.getUrl().contains("ligar")){
    					// Appends the room number reached through the user's authorization; the
    					// authorization and its room must both be non-null or this call throws.
    					JsonContentItensItemOptionsOptionLabelValue.addProperty("uri", button.getUrl()+ subscribedUser.getAuthorization().getRoom().getNumber());
    				}else {
    					// Any other URL is used exactly as stored.
    					JsonContentItensItemOptionsOptionLabelValue.addProperty("uri", button.getUrl());
    				}

    				// Title comes from the button-title field and text from the button name, for
    				// the user's language.
    				if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
    					JsonContentItensItemOptionsOptionLabelValue.addProperty("title",button.getTitleBtnPortuguese());
    					JsonContentItensItemOptionsOptionLabelValue.addProperty("text",button.getNamePortuguese());
    		    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("title",button.getTitleBtnEnglish());
    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("text",button.getNameEnglish());
    		    		}else {
    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("title",button.getTitleBtnSpanish());
    		    			JsonContentItensItemOptionsOptionLabelValue.addProperty("text",button.getNameSpanish());
    		    		}
    				
    			}else {
    				//Send Message
    				JsonContentItensItemOptionsOption.add("label",JsonContentItensItemOptionsOptionLabel);
	    			JsonContentItensItemOptionsOption.add("value",JsonContentItensItemOptionsOptionLabelValue);
					// Message buttons show the localized button name as the label's value.
					JsonContentItensItemOptionsOptionLabel.addProperty("type", "text/plain");
					if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
						JsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNamePortuguese());    		    		
		    		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
		    			JsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameEnglish());
		    		}else {
		    			JsonContentItensItemOptionsOptionLabel.addProperty("value",button.getNameSpanish());
		    		}					
					// getPayloadType() must be non-null; text/plain sends the payload as a plain
					// string.
					if(button.getPayloadType().equals(MediaType.TEXT_PLAIN)) {
						JsonContentItensItemOptionsOptionLabelValue.addProperty("type","text/plain");
						JsonContentItensItemOptionsOptionLabelValue.addProperty("value",button.getPayload());
					}else {
						JsonContentItensItemOptionsOptionLabelValue.addProperty("type",button.getPayloadType());
						// Non-text payloads must parse as a JSON object; otherwise Gson throws and
						// the exception leaves the method.
						JsonContentItensItemOptionsOptionLabelValue.add("value", new JsonParser().parse(button.getPayload()).getAsJsonObject());
					}
    			}			
    			
    			// The option is attached only after it is fully built.
    			JsonContentItensItemOptions.add(JsonContentItensItemOptionsOption);
			}				
        }
 
        // Fresh objects for the back card, so none of the last card's or button's objects are
        // reused.
        JsonContentItensItem = new JsonObject();
		JsonContentItensItemHeader = new JsonObject();
		JsonContentItensItemHeaderValue = new JsonObject();
		JsonContentItensItemOptions = new JsonArray();
		JsonContentItensItemOptionsOption = new JsonObject();
		JsonContentItensItemOptionsOptionLabel = new JsonObject();
		JsonContentItensItemOptionsOptionLabelValue = new JsonObject();
		JsonContentItensItemOptionsOptionLabelValueValue = new JsonObject();
		
		JsonContentItensItem.add("header",JsonContentItensItemHeader);
		JsonContentItensItem.add("options", JsonContentItensItemOptions);
		JsonContentItensItemHeader.add("value", JsonContentItensItemHeaderValue);
		JsonContentItensItemHeader.addProperty("type","application/vnd.lime.media-link+json");
		JsonContentItensItemHeaderValue.addProperty("type", "image/jpeg");
		JsonContentItensItemHeaderValue.addProperty("aspectRatio", "2:1");
		// The back card always uses the fixed voltar.jpg image.
		JsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/d/voltar.jpg");
		
		if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
			JsonContentItensItemHeaderValue.addProperty("title","VOLTAR");
			JsonContentItensItemHeaderValue.addProperty("text","MENU");
		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
			JsonContentItensItemHeaderValue.addProperty("title","BACK");
			JsonContentItensItemHeaderValue.addProperty("text","MENU");
		}else {
			JsonContentItensItemHeaderValue.addProperty("title","REGRESO");
			JsonContentItensItemHeaderValue.addProperty("text","MENÚ");
		}
					
		// The back label shows MENU plus PRINCIPAL or MAIN depending on the language.
		JsonContentItensItemOptionsOptionLabel.addProperty("type","text/plain");
		if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
			JsonContentItensItemOptionsOptionLabel.addProperty("value","MENU | PRINCIPAL");
		}else if(subscribedUser.getCulture().equals(ELanguage.ENGLISH.getCodeName())) {
			JsonContentItensItemOptionsOptionLabel.addProperty("value","MENU | MAIN");
		}else {
			JsonContentItensItemOptionsOptionLabel.addProperty("value","MENÚ | PRINCIPAL");
		}
		JsonContentItensItemOptionsOptionLabelValue.addProperty("type","application/json");
		// The innermost object carries the action menu and is attached at the next step through
		// the value object.
		JsonContentItensItemOptionsOptionLabelValueValue.addProperty("action","menu");
		
		JsonContentItensItemOptionsOption.add("label",JsonContentItensItemOptionsOptionLabel);
		JsonContentItensItemOptionsOption.add("value",JsonContentItensItemOptionsOptionLabelValue);
		// Completes the nesting {"type":"application/json","value":{"action":"menu"}} for the back
		// button.
		JsonContentItensItemOptionsOptionLabelValue.add("value", JsonContentItensItemOptionsOptionLabelValueValue);
		
		JsonContentItensItemOptions.add(JsonContentItensItemOptionsOption);
		
		// The back card is appended after every carousel card, so it is always last.
		jsonContentItens.add(JsonContentItensItem);
		// items is attached only now, after every card, so the finished array is what gets
		// serialized.
		jsonContent.add("items", jsonContentItens);
		
		return jsonContent.toString();
	}
	
	/**
	 * Chooses the label and action for the empty-menu placeholder: type 1 sends menu and type 2
	 * sends id-amenities. Portuguese users get the Portuguese label and every other culture gets
	 * the English one, with no Spanish case here.
	 */
	public String defineVariablesToCreateCard(JBotUser subscribedUser, int menuType) {
		String json = "";
		
		// Only types 1 and 2 are handled; any other value leaves json as initialised and no card
		// is built.
		switch(menuType) {
		
		case 1:
			// Type 1 with a Portuguese user gives the label MENU | PRINCIPAL and action menu; any
			// other culture gives MENU | MAIN with the same action.
			if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
				String payload = "menu";
				String buttonName = "MENU | PRINCIPAL";
				
				json = defaultMenuNotCreated(buttonName, payload);			
			}else {
				String payload = "menu";
				String buttonName = "MENU | MAIN";
				
				json = defaultMenuNotCreated(buttonName, payload);
			}
		break;
		
		case 2:
			// Type 2 gives Menu Informativo for Portuguese users and Informative menu otherwise,
			// both sending id-amenities.
			if(subscribedUser.getCulture().equals(ELanguage.PORTUGUESE.getCodeName())) {
				String payload = "id-amenities";
				String buttonName = "Menu Informativo";
				
				json = defaultMenuNotCreated(buttonName, payload);			
			}else {
				String payload ="id-amenities";
				String buttonName = "Informative menu";
				
				json = defaultMenuNotCreated(buttonName, payload);
			}
		break;
		
		}
		// The result is whatever defaultMenuNotCreated produced for the chosen case.
		return json;
	}
	
	/**
	 * Builds a one-card carousel telling the user that the menu has no content, with one
	 * text/plain button labelled buttonName whose value is
	 * {"type":"application/json","value":{"action":payload}}. For Menu Informativo and
	 * id-amenities, the button shows Menu Informativo and sends {"action":"id-amenities"}.
	 */
	public String defaultMenuNotCreated(String buttonName, String payload) {
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentItens = new JsonArray();
		JsonObject JsonContentItensItem = new JsonObject();
		JsonObject JsonContentItensItemHeader = new JsonObject();
		JsonObject JsonContentItensItemHeaderValue = new JsonObject();
		JsonArray JsonContentItensItemOptions = new JsonArray();
		JsonObject JsonContentItensItemOptionsOption = new JsonObject();
		JsonObject JsonContentItensItemOptionsOptionLabel = new JsonObject();
		JsonObject JsonContentItensItemOptionsOptionLabelPayload = new JsonObject();
		JsonObject JsonContentItensItemOptionsOptionLabelPayloadValue = new JsonObject();
		
		// Here itemType is added before items, and the card is appended to the array afterwards by
		// reference.
		jsonContent.addProperty("itemType", "application/vnd.lime.document-select+json");
		jsonContent.add("items", jsonContentItens);
		
		jsonContentItens.add(JsonContentItensItem);
		JsonContentItensItem.add("header", JsonContentItensItemHeader);
		JsonContentItensItemHeader.addProperty("type", "application/vnd.lime.media-link+json");
		JsonContentItensItemHeader.add("value", JsonContentItensItemHeaderValue);
		// This header declares image/png for empty_menu.png, while the carousel cards declare
		// image/jpeg.
		JsonContentItensItemHeaderValue.addProperty("type","image/png");
		JsonContentItensItemHeaderValue.addProperty("aspectRatio","2:1");
		JsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/d/empty_menu.png");
		// The title and the message text are fixed Portuguese strings; only the button label
		// varies with the caller's arguments.
		JsonContentItensItemHeaderValue.addProperty("title","Ops!");
		JsonContentItensItemHeaderValue.addProperty("text","Nenhum conteúdo criado para este menu.");
		JsonContentItensItem.add("options", JsonContentItensItemOptions);
		JsonContentItensItemOptions.add(JsonContentItensItemOptionsOption);
		JsonContentItensItemOptionsOption.add("label", JsonContentItensItemOptionsOptionLabel);
		JsonContentItensItemOptionsOptionLabel.addProperty("type","text/plain");
		// buttonName is shown as the label, in whatever language the caller chose.
		JsonContentItensItemOptionsOptionLabel.addProperty("value",buttonName);
		JsonContentItensItemOptionsOption.add("value", JsonContentItensItemOptionsOptionLabelPayload);
		JsonContentItensItemOptionsOptionLabelPayload.addProperty("type","application/json");
		JsonContentItensItemOptionsOptionLabelPayload.add("value",JsonContentItensItemOptionsOptionLabelPayloadValue);
		// payload becomes the action the button sends when it is selected.
		JsonContentItensItemOptionsOptionLabelPayloadValue.addProperty("action",payload);
		
		return jsonContent.toString();
	}
	
	/**
	 * Builds a one-card carousel for an id with no matching user: a login image, a fixed
	 * Portuguese message, and one web-link button that opens the form for that contact in the same
	 * view.
	 */
	public String userNotFoundCard(String id)
	{
		JsonObject jsonContent = new JsonObject();
		JsonArray jsonContentItens = new JsonArray();
		JsonObject JsonContentItensItem = new JsonObject();
		JsonObject JsonContentItensItemHeader = new JsonObject();
		JsonObject JsonContentItensItemHeaderValue = new JsonObject();
		JsonArray JsonContentItensItemOptions = new JsonArray();
		JsonObject JsonContentItensItemOptionsOption = new JsonObject();
		JsonObject JsonContentItensItemOptionsOptionLabel = new JsonObject();
		JsonObject JsonContentItensItemOptionsOptionLabelValue = new JsonObject();
				
		jsonContent.addProperty("itemType", "application/vnd.lime.document-select+json");
		jsonContent.add("items", jsonContentItens);
		
		jsonContentItens.add(JsonContentItensItem);
		JsonContentItensItem.add("header", JsonContentItensItemHeader);
		JsonContentItensItemHeader.addProperty("type", "application/vnd.lime.media-link+json");
		JsonContentItensItemHeader.add("value", JsonContentItensItemHeaderValue);
		JsonContentItensItemHeaderValue.addProperty("type","image/jpeg");
		JsonContentItensItemHeaderValue.addProperty("aspectRatio","2:1");
		// The image is the fixed login.jpg under /res/img/d/ on the base from
		// JRequestUtils.getURL().
		JsonContentItensItemHeaderValue.addProperty("uri",JRequestUtils.getURL()+"/res/img/d/login.jpg");
		JsonContentItensItemHeaderValue.addProperty("title","Ops!");
		JsonContentItensItemHeaderValue.addProperty("text","Usuário não encontrado, faça sua autenticação novamente.");
		JsonContentItensItem.add("options", JsonContentItensItemOptions);
		JsonContentItensItemOptions.add(JsonContentItensItemOptionsOption);
		JsonContentItensItemOptionsOption.add("label", JsonContentItensItemOptionsOptionLabel);
		// This is the only web-link button in the class whose target is a fixed value, self,
		// instead of a value derived from a button.
		JsonContentItensItemOptionsOptionLabel.addProperty("type","application/vnd.lime.web-link+json");
		JsonContentItensItemOptionsOptionLabel.add("value",JsonContentItensItemOptionsOptionLabelValue);
		JsonContentItensItemOptionsOptionLabelValue.addProperty("target","self");
		// The id is appended to the form link's contact parameter, so id abc gives the base
		// followed by /form?contact=abc.
		JsonContentItensItemOptionsOptionLabelValue.addProperty("uri",JRequestUtils.getURL()+"/form?contact="+id);
		JsonContentItensItemOptionsOptionLabelValue.addProperty("title","");
		JsonContentItensItemOptionsOptionLabelValue.addProperty("text","👉 INFORMAR DADOS");
		
		// Returns a string rather than a Response; the calling endpoints wrap it with Response.ok.
		return jsonContent.toString();
	}
	

}
