package com.belrevex.moca.core.session;

import com.belrevex.moca.core.endpoints.ApiEndpoints;

/**
 * Session facts sent with uploads; hands on to {@link ApiEndpoints}.
 */
public class ServerSession {

	/** The API version sent as "version_api" (as HttpHelper sends it). */
	public static String getVersionApi() {
		return String.valueOf(ApiEndpoints.getApiVersion());
	}
}
