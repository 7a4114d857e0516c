/*
 * Connects the backend to GuestCenter over a websocket and mirrors its check-in, check-out and
 * room-move tickets onto authorization and bot user records. start keeps one shared instance when
 * the integration flag is on, and configureAndStart builds the client from the secure flag and
 * host, attaches the three listeners, then connects on a separate thread. Each step is written
 * both to log4j and to the event tracker with its source and target systems. Authorizations are
 * matched by the upper-cased last word of the guest surname plus a room number. Failures inside
 * the lookup-and-update part of each handler are caught and recorded as ERROR events instead of
 * being thrown.
 */
package com.obroro.leucobotapi.apphost;

import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.websocket.JCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomChangeTicket;
import com.obroro.apphost.commons.util.JConvertEntityDtoToEntity;
import com.obroro.apphostwsclient.JTodoWSClient;
import com.obroro.leucobotapi.util.JBotBlipUtil;
import com.obroro.leucobotcommons.commons.entity.JAuthorization;
import com.obroro.leucobotcommons.commons.entity.JBotUser;
import com.obroro.leucobotcommons.commons.enums.EBotRole;
import com.obroro.leucobotcommons.commons.enums.ECheckinType;
import com.obroro.leucobotcommons.commons.enums.EModule;
import com.obroro.leucobotcommons.commons.enums.ESystem;
import com.obroro.leucobotcommons.commons.property.JProperties;
import com.obroro.leucobotmodel.model.JServiceLocator;
import com.obroro.leucobotmodel.model.criteria.AAuthorizationCriteria;
import com.obroro.leucobotmodel.model.criteria.ABotUserCriteria;
import com.obroro.leucobotmodel.model.service.JEventTrackerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class JAppHostIntegrator {

	private static final Logger LOG = Logger.getLogger(JAppHostIntegrator.class);

	/**
	 * Fetched once at construction and shared by all callbacks and listeners for their event
	 * records.
	 */
	private final JEventTrackerService eventTracker;
	/**
	 * Set lazily by the first start call made with integration enabled; later calls reuse it, so
	 * the props captured by that first call stay in use.
	 */
	private static JAppHostIntegrator instance;
	private final JProperties props;

	private JAppHostIntegrator(final JProperties props) {
		this.props = props;
		eventTracker = JServiceLocator.getEventTrackerService();
	}

	/**
	 * Does nothing when the integration flag is off. Each call with the flag on runs
	 * configureAndStart again, which builds and connects another client.
	 */
	public static void start(final JProperties props) {
		if (props.getGuestCenterIntegration()) {
			if (instance == null) {
				instance = new JAppHostIntegrator(props);
			}
			instance.configureAndStart();
		}
	}

	/**
	 * Connection callback handed to the client; records a SYNC event with no room, BACKEND as
	 * source and GUEST_CENTER as target.
	 */
	private void websocketConnected() {
		String logDescription = "Conexão websocket com GuestCenter estabelecida.";
		LOG.info(logDescription);
		eventTracker.createOnBackendBySystem(null, EModule.SYNC, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER,
				null);
	}

	/**
	 * Disconnection callback; it logs at error level and records an ERROR event, but starts no
	 * retry itself despite what the message says.
	 */
	private void websocketDisconnected() {
		String logDescription = "Falha de comunicação com GuestCenter através do websocket. Uma nova tentativa de comunicação será realizada em breve.";
		LOG.error(logDescription);
		eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.BACKEND, ESystem.GUEST_CENTER,
				null);
	}

	private JTodoWSClient websocketClientConfigurer() {
		JTodoWSClient webSocketClient = null;
		try {
			String info = "Iniciando cliente websocket...";
			LOG.info(info);
			eventTracker.createOnBackendBySystem(null, EModule.SYNC, info, ESystem.BACKEND, ESystem.GUEST_CENTER,
					null);
			String urlGuestCenter = "http://";
			if (props.getGuestCenterConnectionSecure()) {
				urlGuestCenter = "https://";
			}
			urlGuestCenter += props.getGuestCenterHost();
			// cria o objeto "client" do WS do GuestCenter
			webSocketClient = new JTodoWSClient(urlGuestCenter,
					connectionEvent -> websocketConnected(),
					disconnectionEvent -> websocketDisconnected());
		} catch (Exception e) {
			final String error = "Não foi possível conectar ao endereço websocket." + props.getGuestCenterHost();
			LOG.error(error, e);
			eventTracker.createOnBackendBySystem(null, EModule.SYNC, error, ESystem.BACKEND, ESystem.GUEST_CENTER,
					null);
		}
		return webSocketClient;
	}

	// ======================================================== MÉTODOS QUE
	// IRÃO REALIZAR OS EVENTOS DO "CHECK-IN"
	public void websocketEventListeners(JTodoWSClient webSocketClient) {
		webSocketClient.setOnCheckinReceivedListener(event -> {
			JCheckinTicket checkinTicket = (JCheckinTicket) event;
			// Both the ticket and its hosting are required; otherwise only a warning and an ERROR
			// event are produced.
			if ((checkinTicket != null) && (checkinTicket.getHosting() != null)) {
				String logDescription = "Check-in recebido do Guest Center. Quarto: " + checkinTicket.getRoomNumber();
				LOG.info(logDescription);
				eventTracker.createOnBackendBySystem(new JRoom(checkinTicket.getRoomNumber()), EModule.SYNC,
						logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
				JHosting guestInfo = JConvertEntityDtoToEntity.hostingDtoToHosting(checkinTicket.getHosting());

				// A missing or empty surname blocks authorization creation, while a null first
				// name is tolerated and becomes "".
				if ((guestInfo.getGuestLastName() != null) && (!guestInfo.getGuestLastName().isEmpty())) {
					String guestName = guestInfo.getGuestName() == null ? "" : guestInfo.getGuestName().trim();
					String guestLastName = guestInfo.getGuestLastName().trim();

					// Keeps only the last word of the trimmed surname: "A B C" gives "C"; with no
					// space lastIndexOf is -1, so substring(0) keeps the whole word.
					guestLastName = guestLastName.substring(guestLastName.lastIndexOf(" ") + 1);

					logDescription = "Criando autenticação para usuário: " + guestLastName + ". Quarto: "
							+ checkinTicket.getRoomNumber();
					LOG.info(logDescription);
					eventTracker.createOnBackendBySystem(new JRoom(checkinTicket.getRoomNumber()), EModule.SYNC,
							logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

					try {
						final Map<Long, Object> criteria = new HashMap<>();
						// The lookup uses the upper-cased last word and the check-in room number.
						criteria.put(AAuthorizationCriteria.GUEST_LAST_NAME, guestLastName.toUpperCase());
						criteria.put(AAuthorizationCriteria.ROOM_NUMBER_EQ, checkinTicket.getRoomNumber());
						List<JAuthorization> authList = JServiceLocator.getAuthorizationService()
								.readByCriteria(criteria, null, null);
						// A fresh authorization is always built from the ticket, expirable, with
						// HOSTED role and integration type; check-in and check-out come from the
						// hosting dates as epoch millis, so a null date throws into the catch
						// below.
						JAuthorization auth = new JAuthorization();
						auth.setIsExpirable(true);
						auth.setRole(EBotRole.HOSTED);
						auth.setName(guestName.toUpperCase());
						auth.setEmail(guestLastName.toUpperCase());
						auth.setCheckin(guestInfo.getCheckinDate().getMillis());
						auth.setCheckout(guestInfo.getCheckoutDate().getMillis());
						auth.setType(ECheckinType.INTEGRATION.getId());

						JRoom room = new JRoom();
						room.setNumber(checkinTicket.getRoomNumber());
						auth.setRoom(room);

						// On a match, the first result's id is copied and the record reactivated,
						// so update overwrites it with these new values; further matches are left
						// as they are. Without a match a new authorization is created.
						if (authList.size() > 0) {
							JAuthorization found = authList.get(0);
							auth.setId(found.getId());
							auth.setActive(true);
							JServiceLocator.getAuthorizationService().update(auth);
						} else {
							auth.setEmail(guestLastName.toUpperCase());
							JServiceLocator.getAuthorizationService().create(auth);
						}
						logDescription = "Autorização do quarto: " + checkinTicket.getRoomNumber()
								+ " criada com sucesso no LeucoBOT.";
						LOG.info(logDescription);
						eventTracker.createOnBackendBySystem(new JRoom(checkinTicket.getRoomNumber()), EModule.SYNC,
								logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
					} catch (Exception ex) {
						logDescription = "Erro ao tentar criar autorização do quarto: "
								+ checkinTicket.getRoomNumber() + " no LeucoBOT.";
						LOG.error(logDescription, ex);
						eventTracker.createOnBackendBySystem(new JRoom(checkinTicket.getRoomNumber()), EModule.ERROR,
								logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
					}
				} else {
					logDescription = "Check-in recebido do Guest Center com dado inválido. Não será criado autorização do quarto: "
							+ checkinTicket.getRoomNumber() + " no LeucoBOT.";
					LOG.warn(logDescription);
					eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER,
							ESystem.BACKEND, null);
				}
			} else {
				final String logDescription = "Check-in recebido do Guest Center com dado inválido. Nada será feito no LeucoBOT.";
				LOG.warn(logDescription);
				eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER,
						ESystem.BACKEND, null);
			}
		});
		// ======================================================== MÉTODOS QUE
		// IRÃO REALIZAR OS EVENTOS DO "CHECK-OUT"
		webSocketClient.setOnCheckoutReceivedListener(event -> {
			JCheckoutTicket checkoutTicket = (JCheckoutTicket) event;
			// Check-out ignores the guest name and acts on every authorization for the room that
			// is still active.
			if (checkoutTicket != null) {
				String logDescription = "Check-out recebido do Guest Center. Quarto: " + checkoutTicket.getRoomNumber();
				LOG.info(logDescription);
				eventTracker.createOnBackendBySystem(new JRoom(checkoutTicket.getRoomNumber()), EModule.SYNC,
						logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
				try {
					final Map<Long, Object> criteria = new HashMap<>();
					criteria.put(AAuthorizationCriteria.ROOM_NUMBER_EQ, checkoutTicket.getRoomNumber());
					criteria.put(AAuthorizationCriteria.ACTIVE_EQ, Boolean.TRUE);

					List<JAuthorization> authList = JServiceLocator.getAuthorizationService().readByCriteria(criteria, null, null);
					// Properties are re-read for each check-out, so the message and survey
					// switches take effect without a restart; this local shadows the field.
					JProperties props = JServiceLocator.getPropertyService().readAllProperties();

					for (JAuthorization auth : authList) {
						auth.setActive(false);
						JServiceLocator.getAuthorizationService().update(auth);
						for (JBotUser user : auth.getUsers()) {
							// Each user of a deactivated authorization is taken off the GUEST and
							// COMMUNICATES lists and put on NAO-ATIVOS before any message goes
							// out.
							JBotBlipUtil.getInstance().removeUserFromList("GUEST", user);
							JBotBlipUtil.getInstance().removeUserFromList("COMMUNICATES", user);
							JBotBlipUtil.getInstance().addUserToList("NAO-ATIVOS", user);
							// The switches must equal "on" exactly; any other value, including a
							// different case, skips the send.
							if (props.getCheckoutMessageStatus().equals("on")) {
								JBotBlipUtil.getInstance().sendCheckoutMessage(user);
							}
							if (props.getCheckoutSurveyStatus().equals("on")) {
								JBotBlipUtil.getInstance().sendSurveyToUser(user);
							}
						}
					}

					// Reached only when every authorization and user was processed; an exception
					// midway leaves earlier updates in place and skips the rest.
					logDescription = "Check-out do quarto " + checkoutTicket.getRoomNumber()
							+ " realizado com sucesso no LeucoBOT.";
					LOG.info(logDescription);
					eventTracker.createOnBackendBySystem(new JRoom(checkoutTicket.getRoomNumber()), EModule.SYNC,
							logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
				} catch (Exception ex) {
					logDescription = "Erro ao tentar realizar check-out do quarto " + checkoutTicket.getRoomNumber()
							+ " no LeucoBOT.";
					LOG.error(logDescription, ex);
					eventTracker.createOnBackendBySystem(new JRoom(checkoutTicket.getRoomNumber()), EModule.ERROR,
							logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
				}
			} else {
				final String logDescription = "Check-out recebido do Guest Center com dado inválido. Nada será feito no LeucoBOT.";
				LOG.warn(logDescription);
				eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER,
						ESystem.BACKEND, null);
			}
		});

		// ======================================================== MÉTODOS QUE
		// IRÃO REALIZAR OS EVENTOS DE "ROOM MOVE"
		webSocketClient.setOnRoomChangeListener(event -> {
			JRoomChangeTicket roomChangeTicket = (JRoomChangeTicket) event;
			if (roomChangeTicket != null) {
				String logDescription = "Room move recebido do Guest Center. Do quarto: " + roomChangeTicket.getRoomNumber()
						+ " para quarto: " + roomChangeTicket.getDestination().getNumber();
				LOG.info(logDescription);
				eventTracker.createOnBackendBySystem(new JRoom(roomChangeTicket.getDestination().getNumber()),
						EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

				// Needs the hosting data and a first guest in the destination room; that guest
				// supplies both the surname and the new dates.
				if ((roomChangeTicket.getHostingDto() != null) && !roomChangeTicket.getDestination().getGuest().isEmpty()
						&& (roomChangeTicket.getDestination().getGuest().get(0) != null)) {
					logDescription = "Alterando autenticação para usuário: "
							+ roomChangeTicket.getDestination().getGuest().get(0).getGuestName()
							+ ". Novo quarto: " + roomChangeTicket.getDestination().getNumber();
					LOG.info(logDescription);
					eventTracker.createOnBackendBySystem(new JRoom(roomChangeTicket.getDestination().getNumber()),
							EModule.SYNC, logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

					String guestLastName = roomChangeTicket.getDestination().getGuest().get(0)
							.getGuestLastName().trim();
					// Same last-word rule as check-in, so the surname stored at check-in and the
					// one searched here agree.
					guestLastName = guestLastName.substring(guestLastName.lastIndexOf(" ") + 1);

					try {
						HashMap<Long, Object> criteria = new HashMap<>();
						criteria.put(AAuthorizationCriteria.GUEST_LAST_NAME, guestLastName.toUpperCase());
						// The search uses the origin room number, not the destination, since the
						// authorization still points at the old room.
						criteria.put(AAuthorizationCriteria.ROOM_NUMBER_EQ, roomChangeTicket.getRoomNumber());

						List<JAuthorization> authList = JServiceLocator.getAuthorizationService().readByCriteria(criteria, null, null);
						if (authList != null && authList.size() > 0) {
							JAuthorization auth = authList.get(0);
							// The authorization is moved to the destination room object and its
							// dates replaced by those of the destination's first guest.
							auth.setRoom(roomChangeTicket.getDestination());
							auth.setCheckin(roomChangeTicket.getDestination().getGuest().get(0)
									.getCheckinDate().getMillis());
							auth.setCheckout(roomChangeTicket.getDestination().getGuest().get(0)
									.getCheckoutDate().getMillis());
							JServiceLocator.getAuthorizationService().update(auth);

							logDescription = "Autorização atualizada com sucesso no LeucoBOT. Quarto: " + auth.getRoom().getNumber();
							LOG.info(logDescription);
							eventTracker.createOnBackendBySystem(null, EModule.SYNC,
									logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);

							// The same map is cleared and reused to find the bot users linked to
							// this authorization by its id.
							criteria.clear();
							criteria.put(ABotUserCriteria.AUTH_FK_EQ, auth.getId());
							List<JBotUser> botUserList = JServiceLocator.getBotUserService().readByCriteria(criteria, null, null);
							if (botUserList != null && botUserList.size() > 0) {
								for (JBotUser botUser : botUserList) {
									// Each user's "room" extra becomes the destination number and
									// the confirmation is sent before saving, so a failing send
									// leaves that user unsaved and stops the loop.
									botUser.getExtras().addProperty("room", roomChangeTicket.getDestination().getNumber());
									JBotBlipUtil.getInstance().sendRoomMoveConfirmation(botUser);
									JServiceLocator.getBotUserService().update(botUser);
								}

								logDescription = "Usuários atualizados com sucesso no LeucoBOT. Quarto: " + auth.getRoom().getNumber();
								LOG.info(logDescription);
								eventTracker.createOnBackendBySystem(null, EModule.SYNC,
										logDescription, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
							} else {
								logDescription = "Usuário não encontrado. Nada será feito no LeucoBOT.";
								LOG.warn(logDescription);
								eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription,
										ESystem.GUEST_CENTER, ESystem.BACKEND, null);
							}
						} else {
							logDescription = "Autorização (Último nome + quarto) não encontrada. Nada será feito no LeucoBOT.";
							LOG.warn(logDescription);
							eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription,
									ESystem.GUEST_CENTER, ESystem.BACKEND, null);
						}
					} catch (Exception e) {
						// Logged at warn level although the tracker records it as ERROR.
						logDescription = "Erro inesperado ao realizar room move no LeucoBOT.";
						LOG.warn(logDescription, e);
						eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription,
								ESystem.GUEST_CENTER, ESystem.BACKEND, null);
					}
				} else {
					logDescription = "Room move recebido do Guest Center com dado inválido. Não será atualizado autorização do quarto: "
							+ roomChangeTicket.getRoomNumber() + " no LeucoBOT.";
					LOG.warn(logDescription);
					eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER,
							ESystem.BACKEND, null);
				}
			} else {
				final String logDescription = "Room move recebido do Guest Center com dado inválido. Nada será feito no LeucoBOT.";
				LOG.warn(logDescription);
				eventTracker.createOnBackendBySystem(null, EModule.ERROR, logDescription, ESystem.GUEST_CENTER,
						ESystem.BACKEND, null);
			}
		});
	}

	private void configureAndStart() {
		// A null client means construction failed and was already logged; then no listener is
		// attached and no connection is tried.
		JTodoWSClient websocketClient = websocketClientConfigurer();
		if (websocketClient != null) {
			// Listeners are set first, so no event that arrives right after connecting is lost. Connecting
			// runs on its own thread, so the caller does not wait for the connection.
			websocketEventListeners(websocketClient);
			new Thread(() -> websocketClient.connect()).start();
		}
	}
}
