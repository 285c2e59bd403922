/*
 * Public static string names for tracked events, grouped as click_ and appear_ entries plus
 * main_active. Each value is its field name rewritten in lower-case snake case, so clickAuthQq is
 * click_auth_qq. The fields are not final, so an assignment anywhere changes the name that every
 * later reader sees.
 */
package com.belrevex.moca.stats;

public class EventNames {
	public static String mainActive = "main_active";
	public static String clickMessage = "click_message";
	public static String clickMe = "click_me";
	public static String clickLogout = "click_logout";
	public static String clickEncounterPublish = "click_encounter_publish";
	public static String clickEncounterCell = "click_encounter_cell";
	public static String clickAuthPhone = "click_auth_phone";
	public static String clickAuthCancel = "click_auth_cancel";
	public static String clickAuthSina = "click_auth_sina";
	public static String clickAuthQq = "click_auth_qq";

	/**
	 * Login and register buttons, including the captcha request.
	 */
	public static String clickLoginLogin = "click_login_login";
	public static String clickLoginRegister = "click_login_register";
	public static String clickRegisterCaptcha = "click_register_captcha";
	public static String clickRegisterNext = "click_register_next";
	public static String clickRegisterFinish = "click_register_finish";

	/**
	 * Names with the appear_ prefix for the auth and login flows.
	 */
	public static String appearAuthMain = "appear_auth_main";

	public static String appearLoginPhone = "appear_login_phone";
	public static String appearLoginCaptcha = "appear_login_captcha";

	/**
	 * Nearby list taps and search.
	 */
	public static String clickNearbyUserCell = "click_nearby_user_cell";
	public static String clickNearbySearch = "click_nearby_search";
	public static String clickNearbyGroupCell = "click_nearby_group_cell";

	public static String appearLoginBinding = "appear_login_binding";
	public static String appearRegisterMobile = "appear_register_mobile";
	public static String appearRegisterInfo = "appear_register_info";
	public static String appearFeedback = "appear_feedback";
	public static String appearRetrieve = "appear_retrieve";
}
