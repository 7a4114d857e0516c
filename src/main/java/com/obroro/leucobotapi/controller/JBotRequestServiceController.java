/*
 * Exposes JAX-RS POST endpoints under /bot/request-service that turn a bot's JSON body into a
 * stored request record and then alert staff. Most handlers follow one path. They parse the body
 * with Gson and resolve the sender through JBotBlipUtil.getUserInfo. They reload that user from
 * the bot user service and check that an authorization exists and is active. They look up a fixed
 * JRequestService by its constant and store the request with JBotUtils.createRequest. Finally
 * sendPushNotification alerts every user whose section holds a permission for that request type.
 * The cart endpoint also validates stock and prices items, and it can lower stock or rewrite an
 * existing request. Every return path builds an HTTP 200 response, so a refusal shows only as a
 * message inside the JSON body from JBotUtils.addResponseToJson, while an empty object means
 * success.
 */
package com.obroro.leucobotapi.controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotapi.util.JBotFirebaseUtil;
import com.obroro.leucobotapi.util.JBotUtils;
import com.obroro.leucobotapi.util.JRequestUtils;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.entity.JBotUsersRequest;
import com.obroro.leucobotcommons.commons.entity.JCartItens;
import com.obroro.leucobotcommons.commons.entity.JCartType;
import com.obroro.leucobotcommons.commons.entity.JItem;
import com.obroro.leucobotcommons.commons.entity.JPermission;
import com.obroro.leucobotcommons.commons.entity.JRequestService;
import com.obroro.leucobotcommons.commons.entity.JUser;
import com.obroro.leucobotcommons.commons.enums.EBotRole;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.ABotUserCriteria;
import com.obroro.leucobotmodel.model.criteria.APermissionCriteria;
import com.obroro.leucobotmodel.model.criteria.AUserCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.security.PermitAll;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Holds no fields, so each call works only with local state plus the JBotBlipUtil and
 * JBotFirebaseUtil singletons and the services from JServiceLocator.
 */
@Path("/bot/request-service")
public class JBotRequestServiceController {

    /**
     * Handles a generic request whose type the client names by requestServiceId. The body needs
     * user, description and requestServiceId, but the last two are read only after the
     * authorization check passes. Unlike most handlers here, it pushes to a single Firebase topic
     * taken from the bot id rather than to per-section staff lists.
     */
    @POST
    @PermitAll
    @Produces(MediaType.APPLICATION_JSON)
    public Response requestService(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        // getAsJsonObject throws when the body is not a JSON object. json.get returns null for an
        // absent key, so a missing user field fails before any check runs.
        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        // Stays an empty object on success; only the refusal branch replaces it.
        JsonObject response = new JsonObject();

        // Resolves the chat-side identity from the user field. Only its id is used here, to load
        // the stored record, which is the object whose authorization is checked and which owns the
        // new request.
        JBotUser botUser = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(botUser.getId());

        // A caller passes only with a stored record, a non-null authorization and getActive()
        // true. Any other case returns the not-authorized message and writes nothing.
        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            Long requestServiceId = json.get("requestServiceId").getAsLong();

            // Read before createRequest so the stored request and the push title refer to the same
            // service record.
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(requestServiceId);
            JBotUtils.createRequest(description, requestService, subscribedUser);

            // The click target and the icon are both built on the base URL from
            // JRequestUtils.getURL.
            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";
            String icon = JRequestUtils.getURL() + "/res/img/d/notify.png";

            JBotFirebaseUtil botFirebaseUtil = JBotFirebaseUtil.getInstance();
            // The bot id doubles as the topic name, so the push reaches devices subscribed to
            // /topics/ followed by that id.
            String topic = botFirebaseUtil.getProps().getBotId();

            // The push is skipped when the bot id is null or empty, but the request has already
            // been stored by then. The title carries the service name and the body carries the
            // guest's description.
            if (topic != null && !topic.isEmpty())
                botFirebaseUtil.sendPushNotification(new String[]{"/topics/" + topic}, "Nova solicitação (" + requestService.getName() + ")", description, redirect, icon);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Gathers the users to alert for a request type and hands them to Firebase in one call. It
     * first reads every JPermission whose request-service key equals requestType, then appends
     * each user of that permission's section. The list is not deduplicated, so a user reached
     * through two permissions is passed twice, and with no permissions an empty list is still
     * sent. It has no HTTP method annotation, so JAX-RS does not expose it; it is called by most
     * handlers here.
     */
    public void sendPushNotification(Long requestType, String title, String description, String redirect) throws Exception {

        List<JUser> users = new ArrayList<>();

        // One criteria map is reused: it is first keyed by the permission criterion, then cleared
        // and refilled for each permission. That keeps the permission key out of every user query.
        Map<Long, Object> criteria = new HashMap<>();
        criteria.put(APermissionCriteria.REQUEST_SERVICE_FK, requestType);
        List<JPermission> permissions = JServiceLocator.getPermissionService().readByCriteria(criteria, null, null);

        for (JPermission permission : permissions) {
            criteria.clear();
            // Each returned permission must have a section, since its id is read without a null
            // check.
            criteria.put(AUserCriteria.SECTION_FK_EQ, permission.getSection().getId());
            List<JUser> userList = JServiceLocator.getUserService().readByCriteria(criteria, null, null);
            if (userList.size() > 0){
                for(JUser user : userList)
                    users.add(user);
            }
        }

        // Unlike the topic push in requestService, this path also sends a sound URL and targets
        // the collected users rather than a topic.
        String icon = JRequestUtils.getURL() + "/res/img/d/notify.png";
        String sound = JRequestUtils.getURL() + "/res/sound/notification.mp3";

        JBotFirebaseUtil botFirebaseUtil = JBotFirebaseUtil.getInstance();
        botFirebaseUtil.sendPushNotification(users, title, description, redirect, icon, sound);
    }

    /**
     * Validates and records a cart, or rewrites an existing cart request. Every call needs userId,
     * cartType, action and requestTypeLend. A positive cartType also needs cart, observation and
     * payment, while delivery, change and requestId are optional or action-specific. userId is
     * used directly as the stored bot user id, without the JBotBlipUtil lookup the other handlers
     * do. action 0 creates a request and notifies staff; action 1 replaces the items and message
     * of the request named by requestId. Any other action builds the summary and returns an empty
     * response without storing anything.
     */
    @POST
    @PermitAll
    @Path("/cart")
    @Produces(MediaType.APPLICATION_JSON)
    public Response cart(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        String userId = json.get("userId").getAsString();
        Long cartType = json.get("cartType").getAsLong();
        Long action = json.get("action").getAsLong();
        // Read with getAsBoolean before any branch, so the key must be present even for carts that
        // are not lend requests.
        Boolean requestTypeLend = json.get("requestTypeLend").getAsBoolean();

        // The authorization rule here matches the other handlers: a stored record with an active
        // authorization.
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userId);

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            // Only positive cart types are processed; zero or a negative value returns the
            // cart-type-not-found message.
            if (cartType > 0) {
                // The cart object maps item ids to quantities, for example {"12": 2, "30": 1}.
                // Through the TypeToken, Gson converts the string keys to Long and the values to
                // Integer.
                Map<Long, Integer> itens = new Gson().fromJson(json.get("cart").getAsJsonObject(), new TypeToken<HashMap<Long, Integer>>() {
                }.getType());

                String observation = json.get("observation").getAsString();
                String payment = json.get("payment").getAsString();
                // Defaults to the empty string, so the check further down treats a missing
                // delivery key like an empty one.
                String delivery = "";
                if (json.has("delivery"))
                    delivery = json.get("delivery").getAsString();

                // The total price, the one-line summary stored as the request message, and the
                // count of entries visited by the second loop.
                double allPrice = 0;
                String allItemsDescription = "";
                int listSize = 0;

                // Reject the cart when a quantity is negative or a stocked item has less quantity than requested
                for (Map.Entry<Long, Integer> item : itens.entrySet()) {
                    // This first pass only validates and returns at the first bad entry, before
                    // any cart line is built or stock is changed, so a rejected cart leaves stock
                    // untouched. Each item is fetched again in the second loop.
                    JItem itemObj = JServiceLocator.getItemService().readById(item.getKey());
                    Integer quantity = item.getValue();

                    // A negative quantity rejects the whole cart. The message names the item, so
                    // the item must exist even for this check.
                    if (quantity != null && quantity < 0) {
                        response = JBotUtils.addResponseToJson(Response.Status.OK, "Desculpe,\nQuantidade de " + itemObj.getNamePortuguese() + " inválida.");
                        return Response.ok(response.toString()).build();
                    }

                    // Stock is compared only for items flagged storable. For example, an item with
                    // quantity 3 asked for 5 is rejected with a message citing 3 units, while an
                    // item not flagged storable accepts any non-negative amount.
                    if(itemObj.getStorable() && itemObj.getQuantity() < quantity) {
                        response = JBotUtils.addResponseToJson(Response.Status.OK, "Desculpe,\nQuantidade de " + itemObj.getNamePortuguese() + " indisponível.\nTemos disponível apenas " + itemObj.getQuantity() + " unidades.");
                        return Response.ok(response.toString()).build();
                    }
                }

                // cartItens holds every line, and lendCartItens holds only the lendable lines of
                // an extras cart. Both lists share the same JCartItens objects, so changing the
                // borrow flag through lendCartItens changes the entries in cartItens as well.
                List<JCartItens> cartItens = new ArrayList<JCartItens>();
                List<JCartItens> lendCartItens = new ArrayList<JCartItens>();

                for (Map.Entry<Long, Integer> item : itens.entrySet()) {
                    // Counts visited entries so the last one can be written without the trailing
                    // separator.
                    listSize += 1;
                    Integer quantity = item.getValue();
                    JItem itemObj = JServiceLocator.getItemService().readById(item.getKey());
                    JCartItens auxItem = new JCartItens();
                    auxItem.setItem(itemObj);
                    auxItem.setQuantity(quantity);
                    cartItens.add(auxItem);

                    // Lendable extras start as not borrowed. They become borrowed only when action
                    // 0 creates a lend request.
                    if(Objects.equals(cartType, JCartType.CART_EXTRA) && itemObj.getLend()){
                        auxItem.setIsBorrow(false);
                        lendCartItens.add(auxItem);
                    }

                    // The line price is unit price times quantity times one plus the tax of the
                    // cart type of the item's category. For example, price 10.0, quantity 2 and
                    // tax 0.25 give 10.0 * 2 * 1.25 = 25.0.
                    double price = itemObj.getPrice() * quantity * (1 + itemObj.getCategory().getCartType().getTax());

                    // Stock is lowered only for a new lend request and only while enough stock
                    // remains. This check also covers items not flagged storable. Each decrement
                    // is saved at once, before the request itself is created.
                    if (action == 0 && requestTypeLend && itemObj.getQuantity() >= quantity) {
                        itemObj.setQuantity(itemObj.getQuantity() - quantity);
                        JServiceLocator.getItemService().update(itemObj);
                    }

                    // Prices are summed for every line whether or not stock was changed, so the
                    // total covers the whole cart.
                    allPrice += price;

                    // Two entries give a summary such as "2 <name> | 1 <name>". The order follows
                    // HashMap iteration, not the order of keys in the body.
                    if (listSize == itens.size())
                        allItemsDescription += quantity + " " + itemObj.getNamePortuguese();
                    else
                        allItemsDescription += quantity + " " + itemObj.getNamePortuguese() + " | ";
                }

                // Optional parts are appended after bullet separators in a fixed order: delivery,
                // total price, payment with change, then observation.
                if (delivery != null && !delivery.isEmpty())
                    allItemsDescription += " • Local de entrega: " + delivery;

                // The total is appended only when positive and is formatted by plain
                // double-to-string concatenation, so 25.0 appears as R$25.0.
                if (allPrice > 0)
                    allItemsDescription += " • Preço Total: R$" + allPrice;
                if (payment != null && !payment.isEmpty()) {
                    allItemsDescription += " • Pagamento: " + payment;

                    // change is optional and is read only when payment is non-empty; a missing key
                    // gives null here and is skipped.
                    if (json.get("change") != null) {
                        String change = json.get("change").getAsString();
                        if (change != null && !change.isEmpty())
                            allItemsDescription += ", troco para R$ " + change + " reais.";
                    }
                }
                if (observation != null && !observation.isEmpty()) {
                    // Line breaks of any style become spaces, so the stored summary stays on one
                    // line.
                    observation = observation.replaceAll("\\r\\n|\\r|\\n", " ");
                    allItemsDescription += " • Observação: " + observation;
                }

                // Create path: it picks the request service, stores the request with its lines,
                // messages the guest and alerts staff.
                if (action == 0) {
                    JRequestService requestService = null;

                    // A lend request takes precedence over the cart type. Only on this branch are
                    // the lendable lines flipped to borrowed, and that happens before
                    // createRequest stores them.
                    if (requestTypeLend) {
                        requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.LEND);
                        for(JCartItens auxItem : lendCartItens){
                            auxItem.setIsBorrow(true);
                        }
                    } else if (Objects.equals(cartType, JCartType.CART_EXTRA))
                        requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.EXTRAS);
                    else if (Objects.equals(cartType, JCartType.CART_RESTAURANT))
                        requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.RESTAURANT);

                    // createRequest gets the full cartItens list, and sendCartNotification then
                    // messages the guest through the bot with the same lines.
                    JBotUtils.createRequest(allItemsDescription, requestService, subscribedUser, cartItens);
                    JBotBlipUtil.getInstance().sendCartNotification(subscribedUser, cartType, cartItens);

                    String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";
                    String icon = JRequestUtils.getURL() + "/res/img/d/notify.png";

                    // Any cart type other than extras is labelled as restaurant in the push title,
                    // including a lend request made from a restaurant cart.
                    String type = Objects.equals(cartType, JCartType.CART_EXTRA) ? "Itens Extras" : "Restaurante";
                    String description = "Pedido:\n";

                    // Builds a multi-line order text such as "Pedido:\n\nx2 - <name>". The index
                    // runs up to itens.size(), which equals cartItens.size() because the second
                    // loop added one line per entry.
                    for (int i = 0; i < itens.size(); i++) {
                        description += "\n";
                        description += "x" + cartItens.get(i).getQuantity() + " - " + cartItens.get(i).getItem().getNamePortuguese();
                    }

                    // Staff are chosen by the id of the selected request service. The room comes
                    // from the stored user's extras JSON, so the extras must contain a room key.
                    sendPushNotification(requestService.getId(), "Nova solicitação: " + type + " | Quarto: " + subscribedUser.getExtras().get("room").getAsString(), description, redirect);

                } else if (action == 1) {
                    // Edit path: requestId is required here. Stock is never lowered on this path,
                    // because the decrement in the loop needs action 0.
                    String requestId = json.get("requestId").getAsString();
                    JBotUsersRequest request = JServiceLocator.getBotUsersRequestService().readById(requestId);
                    // The update happens only when the request has a bot user whose id equals the
                    // caller's. A request with no bot user, or another user's request, returns the
                    // not-authorized message.
                    if (request.getBotUser() != null && subscribedUser.getId().equals(request.getBotUser().getId())) {
                        request.setCartItens(cartItens);
                        request.setMessage(allItemsDescription);
                        JServiceLocator.getBotUsersRequestService().update(request);
                    } else
                        response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");
                }
            } else
                response = JBotUtils.addResponseToJson(Response.Status.OK, "Tipo de Carrinho não encontrado");

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a cleaning request for an authorized guest and alerts the users whose sections hold
     * the cleaning permission. The maintenance, laundry, parking, courier, transfer, taxi,
     * checkout, alarm and late-checkout handlers share this flow; they differ only in the request
     * service constant and the push title.
     */
    @POST
    @PermitAll
    @Path("/cleaning")
    @Produces(MediaType.APPLICATION_JSON)
    public Response cleaning(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        // The room in the push title comes from the chat-side profile returned by getUserInfo, not
        // from the stored record whose authorization is checked.
        JBotUser userCleaning = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userCleaning.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            // The request type is fixed, so the only client values used are user and description.
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.CLEANING);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            // Passes the same constant used to load the service, so the stored type and the
            // notified staff match.
            sendPushNotification(JRequestService.CLEANING, "Nova solicitação: Limpeza | Quarto: " + userCleaning.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a maintenance request for an authorized guest and alerts the users holding the
     * maintenance permission, using the same flow as cleaning.
     */
    @POST
    @PermitAll
    @Path("/maintenance")
    @Produces(MediaType.APPLICATION_JSON)
    public Response maintenance(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userMaintenance = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userMaintenance.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.MAINTENANCE);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.MAINTENANCE, "Nova solicitação: Manutenção | Quarto: " + userMaintenance.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Stores the message as a front-desk request but alerts the users holding the broadcast
     * permission, so the stored type and the notified group are chosen by different constants.
     */
    @POST
    @PermitAll
    @Path("/broadcast")
    @Produces(MediaType.APPLICATION_JSON)
    public Response broadcast(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userBroadcast = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userBroadcast.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.FRONT_DESK);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            // The title reads as a new communications case rather than a new request, unlike the
            // sibling handlers.
            sendPushNotification(JRequestService.BROADCAST, "Novo atendimento: Comunicados | Quarto: " + userBroadcast.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a laundry request for an authorized guest and alerts the users holding the laundry
     * permission.
     */
    @POST
    @PermitAll
    @Path("/laundry")
    @Produces(MediaType.APPLICATION_JSON)
    public Response laundry(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userLaundry = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userLaundry.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.LAUNDRY);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.LAUNDRY, "Nova solicitação: Lavanderia | Quarto: " + userLaundry.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a parking request for an authorized guest and alerts the users holding the parking
     * permission.
     */
    @POST
    @PermitAll
    @Path("/parking")
    @Produces(MediaType.APPLICATION_JSON)
    public Response parking(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userParking = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userParking.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.PARKING);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.PARKING, "Nova solicitação: Manobrista | Quarto: " + userParking.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a courier request for an authorized guest and alerts the users holding the courier
     * permission.
     */
    @POST
    @PermitAll
    @Path("/courier")
    @Produces(MediaType.APPLICATION_JSON)
    public Response courier(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userCourier = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userCourier.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.COURIER);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.COURIER, "Nova solicitação: Mensageiro | Quarto: " + userCourier.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a transfer request for an authorized guest and alerts the users holding the transfer
     * permission.
     */
    @POST
    @PermitAll
    @Path("/transfer")
    @Produces(MediaType.APPLICATION_JSON)
    public Response transfer(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userTransfer = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userTransfer.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.TRANSFER);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.TRANSFER, "Nova solicitação: Transfer | Quarto: " + userTransfer.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a taxi request for an authorized guest and alerts the users holding the taxi
     * permission.
     */
    @POST
    @PermitAll
    @Path("/taxi")
    @Produces(MediaType.APPLICATION_JSON)
    public Response taxi(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userTaxi = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userTaxi.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.TAXI);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.TAXI, "Nova solicitação: Táxi | Quarto: " + userTaxi.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a check-out request for an authorized guest and alerts the users holding the
     * check-out permission.
     */
    @POST
    @PermitAll
    @Path("/checkout")
    @Produces(MediaType.APPLICATION_JSON)
    public Response checkout(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userCheckout = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userCheckout.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.CHECKOUT);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.CHECKOUT, "Nova solicitação: Check-out | Quarto: " + userCheckout.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records an alarm-clock request for an authorized guest and alerts the users holding the
     * alarm-clock permission.
     */
    @POST
    @PermitAll
    @Path("/alarm")
    @Produces(MediaType.APPLICATION_JSON)
    public Response alarm(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userAlarm = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userAlarm.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.ALARM_CLOCK);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.ALARM_CLOCK, "Nova solicitação: Despertador | Quarto: " + userAlarm.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a free-text front-desk message with no authorization check. It reads the text key
     * instead of description. An unknown sender is first saved as a new bot user built from the
     * chat profile, so a first contact still produces a request.
     */
    @POST
    @PermitAll
    @Path("/front-desk")
    @Produces(MediaType.APPLICATION_JSON)
    public Response frontDesk(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        String description = json.get("text").getAsString();
        JBotUser userFrontDesk = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());

        // A stored record replaces the chat profile, so the request links to the saved user and
        // its extras supply the room.
        JBotUser auxUser = JServiceLocator.getBotUserService().readById(userFrontDesk.getId());
        if (auxUser != null) {
            userFrontDesk = auxUser;
        } else {
            // The chat profile itself is saved and then used as the request owner, so its extras
            // must already carry the room read for the push title.
            JServiceLocator.getBotUserService().create(userFrontDesk);
        }

        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.FRONT_DESK);

        // Stored before the text is trimmed, so the request keeps the full text while only the
        // push gets the shortened form.
        JBotUtils.createRequest(description, requestService, userFrontDesk);

        // The notification only carries the text before the first bullet
        if (description.contains("•"))
            description = description.split("•")[0];

        // Unlike the request handlers, the click target is the site page rather than the guest
        // requests list.
        String redirect = JRequestUtils.getURL() + "/guestbot/site";

        sendPushNotification(JRequestService.FRONT_DESK, "Novo atendimento: Recepção | Quarto: " + userFrontDesk.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Uses the same create-if-unknown flow as frontDesk, but reads description and alerts the
     * users holding the booking permission. The push has a generic new-message title.
     */
    @POST
    @PermitAll
    @Path("/booking")
    @Produces(MediaType.APPLICATION_JSON)
    public Response booking(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userBooking = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser auxUser = JServiceLocator.getBotUserService().readById(userBooking.getId());
        if (auxUser != null) {
            userBooking = auxUser;
        } else {
            JServiceLocator.getBotUserService().create(userBooking);
        }

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.BOOKING);
        JBotUtils.createRequest(description, requestService, userBooking);

        String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

        sendPushNotification(JRequestService.BOOKING, "Nova mensagem | Quarto: " + userBooking.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a late check-out request for an authorized guest and alerts the users holding the
     * late check-out permission.
     */
    @POST
    @PermitAll
    @Path("/late-checkout")
    @Produces(MediaType.APPLICATION_JSON)
    public Response lateCheckout(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userLateCheckout = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userLateCheckout.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.LATE_CHECKOUT);

            JBotUtils.createRequest(description, requestService, subscribedUser);

            String redirect = JRequestUtils.getURL() + "/guestbot/solicitacoes-de-hospedes";

            sendPushNotification(JRequestService.LATE_CHECKOUT, "Nova solicitação: Prorrogação de check-out | Quarto: " + userLateCheckout.getExtras().get("room").getAsString(), description, redirect);

        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Uses the same create-if-unknown flow as booking for a plain message, with no authorization
     * check. It alerts the users holding the message permission and points the click target at the
     * service page.
     */
    @POST
    @PermitAll
    @Path("/message")
    @Produces(MediaType.APPLICATION_JSON)
    public Response message(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userMessage = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser auxUser = JServiceLocator.getBotUserService().readById(userMessage.getId());
        if (auxUser != null) {
            userMessage = auxUser;
        } else {
            JServiceLocator.getBotUserService().create(userMessage);
        }

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.MESSAGE);
        JBotUtils.createRequest(description, requestService, userMessage);

        String redirect = JRequestUtils.getURL() + "/guestbot/atendimento";

        sendPushNotification(JRequestService.MESSAGE, "Nova mensagem | Quarto: " + userMessage.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Records a complaint and alerts the users holding the complaint permission. complaint,
     * praise, service, nps and improvement have no authorization check. They pass the stored
     * record, which may be null for an unknown sender, straight to createRequest, and the room
     * still comes from the chat profile.
     */
    @POST
    @PermitAll
    @Path("/complaint")
    @Produces(MediaType.APPLICATION_JSON)
    public Response complaint(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userComplaint = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userComplaint.getId());

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.COMPLAINT);

        JBotUtils.createRequest(description, requestService, subscribedUser);

        // The feedback handlers all point the click target at the feedback page.
        String redirect = JRequestUtils.getURL() + "/guestbot/feedback";

        sendPushNotification(JRequestService.COMPLAINT, "Novo feedback: Reclamação | Quarto: " + userComplaint.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Records praise and alerts the users holding the praise permission, with the same unchecked
     * flow as complaint.
     */
    @POST
    @PermitAll
    @Path("/praise")
    @Produces(MediaType.APPLICATION_JSON)
    public Response praise(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userPraise = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userPraise.getId());

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.PRAISE);

        JBotUtils.createRequest(description, requestService, subscribedUser);

        String redirect = JRequestUtils.getURL() + "/guestbot/feedback";

        sendPushNotification(JRequestService.PRAISE, "Novo feedback: Elogio | Quarto: " + userPraise.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Records feedback for the manager and, besides the push, relays it through the bot to every
     * bot user with the manager role. The sender must pass the usual authorization check, and the
     * returned request object supplies the sender's name, role and request id.
     */
    @POST
    @PermitAll
    @Path("/manager")
    @Produces(MediaType.APPLICATION_JSON)
    public Response manager(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userManager = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userManager.getId());

        if (subscribedUser != null && subscribedUser.getAuthorization() != null && subscribedUser.getAuthorization().getActive()) {

            String description = json.get("description").getAsString();
            JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.MANAGER);

            JBotUsersRequest request = JBotUtils.createRequest(description, requestService, subscribedUser);

            // The relayed text names the sender and their role from the stored request, for
            // example "FEEDBACK PARA GERÊNCIA\n<name> | <role> disse:\n\n<description>". The
            // sender's authorization must therefore have a role.
            String message = "FEEDBACK PARA GERÊNCIA\n";
            message += request.getBotUser().getName() + " | " + request.getBotUser().getAuthorization().getRole().getName() + " disse:\n\n";
            message += description;

            Map<Long, Object> criteria = new HashMap<>();
            // Selects bot users whose role equals the manager role id. The sender is included if
            // they hold that role too.
            criteria.put(ABotUserCriteria.ROLE_EQ, EBotRole.MANAGER.getId());

            List<JBotUser> botUsers = JServiceLocator.getBotUserService().readByCriteria(criteria, null, null);

            // Each manager gets three calls in this order: the text is sent, the new request id is
            // saved under requestId in the user's bucket, and the user is moved to the block named
            // by the fixed id passed to redirectUserToBlock. No managers means no bot messages,
            // but the push below still runs.
            for (JBotUser user : botUsers) {
                JBotBlipUtil.getInstance().sendMessageToUser(message, user);
                JBotBlipUtil.getInstance().saveOnUserBucket("requestId", request.getId(), user);
                JBotBlipUtil.getInstance().redirectUserToBlock("4bc013b2-8f99-4af1-9e68-72dd2183c8d8", user);
            }

            String redirect = JRequestUtils.getURL() + "/guestbot/feedback";

            // The push title takes the room from the chat profile, as in the other handlers.
            sendPushNotification(JRequestService.MANAGER, "Novo feedback: Gerente | Quarto: " + userManager.getExtras().get("room").getAsString(), description, redirect);
        } else
            response = JBotUtils.addResponseToJson(Response.Status.OK, "Usuário não autorizado");

        return Response.ok(response.toString()).build();
    }

    /**
     * Records service feedback and alerts the users holding the service permission, with the same
     * unchecked flow as complaint.
     */
    @POST
    @PermitAll
    @Path("/service")
    @Produces(MediaType.APPLICATION_JSON)
    public Response service(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userService = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userService.getId());

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.SERVICE);

        JBotUtils.createRequest(description, requestService, subscribedUser);

        String redirect = JRequestUtils.getURL() + "/guestbot/feedback";

        sendPushNotification(JRequestService.SERVICE, "Novo feedback: Serviços | Quarto: " + userService.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Records an NPS answer and alerts the users holding the NPS permission. The description is
     * stored as given, without parsing any score.
     */
    @POST
    @PermitAll
    @Path("/nps")
    @Produces(MediaType.APPLICATION_JSON)
    public Response nps(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userNPS = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userNPS.getId());

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.NPS);

        JBotUtils.createRequest(description, requestService, subscribedUser);

        String redirect = JRequestUtils.getURL() + "/guestbot/feedback";

        sendPushNotification(JRequestService.NPS, "Novo feedback: NPS | Quarto: " + userNPS.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Records an improvement suggestion and alerts the users holding the improvement permission,
     * with the same unchecked flow as complaint.
     */
    @POST
    @PermitAll
    @Path("/improvement")
    @Produces(MediaType.APPLICATION_JSON)
    public Response improvement(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userImprovement = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userImprovement.getId());

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.IMPROVEMENT);

        JBotUtils.createRequest(description, requestService, subscribedUser);

        String redirect = JRequestUtils.getURL() + "/guestbot/feedback";

        sendPushNotification(JRequestService.IMPROVEMENT, "Novo feedback: Melhoria | Quarto: " + userImprovement.getExtras().get("room").getAsString(), description, redirect);

        return Response.ok(response.toString()).build();
    }

    /**
     * Only stores the request under the exception type. It has no authorization check and no
     * notification step, so nothing reaches staff beyond the stored record.
     */
    @POST
    @PermitAll
    @Path("/exception")
    @Produces(MediaType.APPLICATION_JSON)
    public Response exception(@Context HttpServletRequest requestContext, String jsonString) throws Exception {

        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        JsonObject response = new JsonObject();

        JBotUser userException = JBotBlipUtil.getInstance().getUserInfo(json.get("user").getAsString());
        JBotUser subscribedUser = JServiceLocator.getBotUserService().readById(userException.getId());

        String description = json.get("description").getAsString();
        JRequestService requestService = JServiceLocator.getRequestServiceService().readById(JRequestService.EXCEPTION);

        JBotUtils.createRequest(description, requestService, subscribedUser);

        return Response.ok(response.toString()).build();
    }
}
