package com.belrevex.moca.util;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.belrevex.moca.core.LogUtil;

/**
 * JSON to objects with one shared Gson.
 */
public class GsonUtil {
	private static final Gson GSON = new Gson();

	/**
	 * json read as type (a TypeToken's type); null for empty or malformed JSON.
	 */
	public static <T> T fromJson(String json, Type type) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			LogUtil.error("GsonUtil", "bad JSON for " + type + ": " + e.getMessage());
			return null;
		}
	}
}
