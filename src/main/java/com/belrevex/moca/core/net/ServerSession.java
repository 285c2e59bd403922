package com.belrevex.moca.core.net;

import com.belrevex.moca.core.endpoints.ApiEndpoints;

/**
 * Server addresses of the framework services, taken from {@link ApiEndpoints}.
 */
public class ServerSession {

	/**
	 * Where alarm reports go: the same error endpoint crash reports are posted to.
	 */
	public static String getAlarmReportUrl() {
		return ApiEndpoints.getErrorIndexUrl();
	}

	public static String getDeleteAlbumUrl() {
		return ApiEndpoints.getAlbumDeleteUrl();
	}

}
