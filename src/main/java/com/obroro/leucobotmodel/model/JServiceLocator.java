/*
 * Creates one instance of each of sixteen model services when the class is initialized, and every
 * getter returns that same instance, so all callers share them. The instances are built eagerly,
 * in field declaration order, the first time the class is used. A service constructor that throws
 * makes class initialization fail with ExceptionInInitializerError, and later uses of the class
 * then throw NoClassDefFoundError. No getter creates or replaces an instance, so there is no way
 * here to swap in another implementation.
 */
package com.obroro.leucobotmodel.model;

import com.obroro.leucobotmodel.model.service.JAuthorizationService;
import com.obroro.leucobotmodel.model.service.JBotFaqService;
import com.obroro.leucobotmodel.model.service.JBotMessageService;
import com.obroro.leucobotmodel.model.service.JBotUserService;
import com.obroro.leucobotmodel.model.service.JBotUsersRequestService;
import com.obroro.leucobotmodel.model.service.JCarouselButtonService;
import com.obroro.leucobotmodel.model.service.JCarouselService;
import com.obroro.leucobotmodel.model.service.JDefaultPhotoService;
import com.obroro.leucobotmodel.model.service.JEventTrackerService;
import com.obroro.leucobotmodel.model.service.JGuestCenterService;
import com.obroro.leucobotmodel.model.service.JItemService;
import com.obroro.leucobotmodel.model.service.JMaintenanceService;
import com.obroro.leucobotmodel.model.service.JPermissionService;
import com.obroro.leucobotmodel.model.service.JPropertyService;
import com.obroro.leucobotmodel.model.service.JRequestServiceService;
import com.obroro.leucobotmodel.model.service.JUserService;

/**
 * Entrega uma única instância de cada serviço do modelo.
 */
public class JServiceLocator {

	/**
	 * Fields are initialized from top to bottom. A service constructor that calls back into this
	 * class during that phase sees the fields below its own still null.
	 */
	private static final JAuthorizationService AUTHORIZATION_SERVICE = new JAuthorizationService();
	private static final JBotFaqService BOT_FAQ_SERVICE = new JBotFaqService();
	private static final JBotMessageService BOT_MESSAGE_SERVICE = new JBotMessageService();
	private static final JBotUserService BOT_USER_SERVICE = new JBotUserService();
	private static final JBotUsersRequestService BOT_USERS_REQUEST_SERVICE = new JBotUsersRequestService();
	private static final JCarouselButtonService CAROUSEL_BUTTON_SERVICE = new JCarouselButtonService();
	private static final JCarouselService CAROUSEL_SERVICE = new JCarouselService();
	private static final JDefaultPhotoService DEFAULT_PHOTO_SERVICE = new JDefaultPhotoService();
	private static final JEventTrackerService EVENT_TRACKER_SERVICE = new JEventTrackerService();
	/**
	 * Created like the others whether or not the Guest Center integration is enabled, since
	 * nothing here reads JProperties.
	 */
	private static final JGuestCenterService GUEST_CENTER_SERVICE = new JGuestCenterService();
	private static final JItemService ITEM_SERVICE = new JItemService();
	private static final JMaintenanceService MAINTENANCE_SERVICE = new JMaintenanceService();
	private static final JPermissionService PERMISSION_SERVICE = new JPermissionService();
	private static final JPropertyService PROPERTY_SERVICE = new JPropertyService();
	private static final JRequestServiceService REQUEST_SERVICE_SERVICE = new JRequestServiceService();
	private static final JUserService USER_SERVICE = new JUserService();

	/**
	 * The fields are static final and set during class initialization, so the getters need no
	 * locking; any state a service keeps is shared by every caller and thread.
	 */
	public static JAuthorizationService getAuthorizationService() {
		return AUTHORIZATION_SERVICE;
	}

	public static JBotFaqService getBotFaqService() {
		return BOT_FAQ_SERVICE;
	}

	public static JBotMessageService getBotMessageService() {
		return BOT_MESSAGE_SERVICE;
	}

	public static JBotUserService getBotUserService() {
		return BOT_USER_SERVICE;
	}

	public static JBotUsersRequestService getBotUsersRequestService() {
		return BOT_USERS_REQUEST_SERVICE;
	}

	public static JCarouselButtonService getCarouselButtonService() {
		return CAROUSEL_BUTTON_SERVICE;
	}

	public static JCarouselService getCarouselService() {
		return CAROUSEL_SERVICE;
	}

	public static JDefaultPhotoService getDefaultPhotoService() {
		return DEFAULT_PHOTO_SERVICE;
	}

	public static JEventTrackerService getEventTrackerService() {
		return EVENT_TRACKER_SERVICE;
	}

	public static JGuestCenterService getGuestCenterService() {
		return GUEST_CENTER_SERVICE;
	}

	public static JItemService getItemService() {
		return ITEM_SERVICE;
	}

	public static JMaintenanceService getMaintenanceService() {
		return MAINTENANCE_SERVICE;
	}

	public static JPermissionService getPermissionService() {
		return PERMISSION_SERVICE;
	}

	public static JPropertyService getPropertyService() {
		return PROPERTY_SERVICE;
	}

	public static JRequestServiceService getRequestServiceService() {
		return REQUEST_SERVICE_SERVICE;
	}

	public static JUserService getUserService() {
		return USER_SERVICE;
	}
}
