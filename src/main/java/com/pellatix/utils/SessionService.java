/*
 * Holds app-wide static state: the backend endpoint URLs, the category preference string,
 * connectivity and load flags, and the cached event list. Programs reads HASINTERNET and
 * FINDEVENTSSINCESPLASH to choose a data source. It filters ListEvents by PREFERENCIACATEGORIAS
 * and replaces ListEvents after a successful download. The fields are public and static, so any
 * class can read or change them.
 */
package com.pellatix.utils;

import com.pellatix.entities.Event;

import java.util.ArrayList;
import java.util.List;

public class SessionService {

	/**
	 * The endpoint strings below are built once at class load, so changing BASE_URL later does not
	 * change them. The setting pellatix.backend.url, when given, points the app at another backend.
	 */
	public static String BASE_URL = System.getProperty("pellatix.backend.url", "https://api.events.example");
	public static String URL_GETEVENTALL = BASE_URL
			+ "/v2/gets/get_eventallnew.php";
	public static String URL_GETEVENTONE = BASE_URL
			+ "/v2/gets/get_eventone.php";
	public static String HTTP_GET_EVENTTICKET = BASE_URL
			+ "/v2/gets/get_eventticket.php";
	public static String BANNER_URI = BASE_URL + "/sites/default/files/";
	public static String HTTP_POST_LOGIN = BASE_URL + "/test/user/login";
	public static String HTTP_GET_EVENT = BASE_URL + "/test/node";
	public static String HTTP_POST_USER = BASE_URL + "/test/user";
	public static String HTTP_GET_USERLOGIN = BASE_URL
			+ "/v2/gets/login_verify.php";
	public static String HTTP_SET_USERTICKET = BASE_URL + "/setticket";
	/**
	 * Category codes with a bar between them and at each end; the leading bar makes split give an
	 * empty first element, which the filters in Programs skip by starting at index 1. An empty
	 * string means no preferences.
	 */
	public static String PREFERENCIACATEGORIAS = "|con|cex|der|edu|emp|epr|ing|mak|min|sal|tec|otr|";
	public static String HTTP_GET_USERMAILEXIST = BASE_URL
			+ "/v2/gets/get_usermailexist.php";
	public static String HTTP_GET_USERISFACEBOOK = BASE_URL
			+ "/v2/gets/get_userisfacebook.php";
	public static String HTTP_GET_USERBYMAIL = BASE_URL
			+ "/v2/gets/get_userbymail.php";
	public static String HTTP_SET_USERBYFACEBOOK = BASE_URL
			+ "/setuserbyfacebook";
	public static String HTTP_SET_USERBYAPPUNTATE = BASE_URL
			+ "/setuserbyappuntate";
	public static String HTTP_SET_USERUPDATE = BASE_URL
			+ "/setuserupdate";
	public static String HTTP_SET_USEEVENTVISIT = 
			SessionService.BASE_URL + "/v2/sets/set_usereventvisit.php";
	
	public static Boolean HASINTERNET=false;
	public static Boolean FINDEVENTSSINCESPLASH=false;
	public static String SESSION="1";
	
	public static List<Event> ListEvents = new ArrayList<Event>();

	public List<Event> getListappuntateperu() {
		return ListEvents;
	}

	/**
	 * Both accessors read and write the static list, so every instance sees the same list.
	 */
	public void setListappuntateperu(List<Event> listappuntateperu) {
		ListEvents = listappuntateperu;
	}

}
