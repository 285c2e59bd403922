/*
 * Creates REST client objects on demand and caches them by name in rests, so each name gets one
 * client for the life of this manager. getRest looks the name up and calls createRest only on a
 * miss. createRest compares the name with each constant and builds the matching implementation.
 * MediatorManager owns one RestManager and asks it for the clients its mediators need.
 */
package com.belrevex.moca.mediator;

import android.content.Context;
import android.util.Log;

import com.belrevex.moca.api.AuthApiImpl;
import com.belrevex.moca.api.ChatMessageRestImpl;
import com.belrevex.moca.api.DynamicApiImpl;
import com.belrevex.moca.api.FindApiImpl;
import com.belrevex.moca.api.FindVideoApiImpl;
import com.belrevex.moca.api.FriendRingApi;
import com.belrevex.moca.api.GroupServiceImpl;
import com.belrevex.moca.api.NearbyServiceImpl;
import com.belrevex.moca.api.PaymentClient;
import com.belrevex.moca.api.RecommendClient;
import com.belrevex.moca.api.RelationRepository;
import com.belrevex.moca.api.ReportClient;
import com.belrevex.moca.api.SystemInfoClient;
import com.belrevex.moca.api.UserApiImpl;

import java.util.HashMap;
import java.util.Map;

public class RestManager {

	private Context context;

	public String tag = "RestManager";

	public RestManager(Context context) {
		this.context = context;
	}

	/**
	 * Keys are the constant values below, not the class names. Lookups are exact string matches,
	 * so "DaynamicRest" and "recommentRest" must be passed exactly as stored.
	 */
	Map<String, Object> rests = new HashMap<String, Object>();

	public static final String friendRingRestName = "FriendRingRest";
	public static final String messageRestName = "MessageRest";
	public static final String authRestName = "AuthRest";
	public static final String dynamicRestName = "DaynamicRest";
	public static final String findVideoRestName = "FindVideoRest";
	public static final String friendRestName = "FriendRest";
	public static final String nearByRestName = "NearByRest";
	public static final String systemRestName = "SystemRest";
	public static final String transactionRestName = "TransactionRest";
	public static final String userRestName = "UserRest";
	public static final String reportRestName = "ReportRest";
	// 群相关
	public static final String groupRestName = "GroupRest";
	
	// 识人
	public static final String findRestName = "FindRest";
	public static final String recommendRestName = "recommentRest";

	/**
	 * For a name that no branch matches, createRest logs an error and returns null, and that null
	 * is stored. Since a stored null is treated as a miss, each later call for that name tries
	 * again and logs again.
	 */
	public Object getRest(String restName) {
		Object ojb = rests.get(restName);
		if (ojb == null) {
			ojb = createRest(restName);
			rests.put(restName, ojb);
		}
		return ojb;
	}

	/**
	 * Branches are tested in order with equals called on restName, so restName must not be null.
	 */
	private Object createRest(String restName) {
		Object rest = null;

		if (restName.equals(friendRingRestName)) {
			rest = new FriendRingApi();
		} else if (restName.equals(messageRestName)) {
			rest = new ChatMessageRestImpl();
		} else if (restName.equals(authRestName)) {
			rest = new AuthApiImpl();
		} else if (restName.equals(dynamicRestName)) {
			rest = new DynamicApiImpl();
		} else if (restName.equals(findVideoRestName)) {
			rest = new FindVideoApiImpl();
		} else if (restName.equals(friendRestName)) {
			rest = new RelationRepository();
		} else if (restName.equals(nearByRestName)) {
			rest = new NearbyServiceImpl();
		} else if (restName.equals(systemRestName)) {
			rest = new SystemInfoClient();
		} else if (restName.equals(transactionRestName)) {
			rest = new PaymentClient();
		} else if (restName.equals(userRestName)) {
			rest = new UserApiImpl();
		} else if (restName.equals(reportRestName)) {
			rest = new ReportClient();
		} else if (restName.equals(groupRestName)) {
			rest = new GroupServiceImpl();

		} else if (restName.equals(findRestName)) {
			rest = new FindApiImpl();
		} else if (restName.equals(recommendRestName)){
		    rest = new RecommendClient();
		}
		else {
			Log.e(tag, "cann't initMediator" + restName);
		}
		return rest;
	}

}
