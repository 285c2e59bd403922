package com.belrevex.moca.core.net;

import com.belrevex.moca.core.ErrorMessages;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request helpers of the framework services; the HTTP work is done by {@link HttpHelper}.
 */
public class HttpRequestHelper {

	/**
	 * A form post prepared by createRequest and sent by executeForString.
	 */
	public static class Request {
		final String url;
		final String[] keys;
		final String[] values;
		final boolean isUserFirst;

		Request(String url, String[] keys, String[] values, boolean isUserFirst) {
			this.url = url;
			this.keys = keys;
			this.values = values;
			this.isUserFirst = isUserFirst;
		}
	}

	/**
	 * Appends the parameters to the url as a query string; null values become empty, and values
	 * are URL-encoded when encode is true.
	 */
	public static String buildUrl(String url, String[] names, String[] values, boolean encode) {
		if (names == null || values == null || names.length == 0) {
			return url;
		}
		if (names.length != values.length) {
			throw new IllegalArgumentException("names and values must have the same length");
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (int i = 0; i < names.length; i++) {
			String value = values[i] == null ? "" : values[i];
			sb.append(separator).append(names[i]).append('=').append(encode ? encode(value) : value);
			separator = '&';
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * GETs the url and returns the body; a reply other than 200 is an MCException.
	 */
	public static String sendRequest(String url) throws MCException {
		byte[] body = HttpHelper.downloadBytes(url);
		if (body == null) {
			throw new MCException(ErrorMessages.CODE_SERVER_UNAVAILABLE);
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new MCException(ErrorMessages.CODE_UNSUPPORTED_ENCODING);
		}
	}

	/**
	 * Prepares a form post of the parallel keys and values; isUserFirst is passed to
	 * {@link HttpHelper#postArrays}.
	 */
	public static Request createRequest(String url, String[] keys, String[] values, boolean isUserFirst) {
		return new Request(url, keys, values, isUserFirst);
	}

	/**
	 * Posts the request and returns the URL-decoded reply.
	 */
	public static String executeForString(Request request) throws MCException {
		return HttpHelper.urlDecode(HttpHelper.postArrays(request.url, request.keys, request.values,
				request.isUserFirst));
	}

}
