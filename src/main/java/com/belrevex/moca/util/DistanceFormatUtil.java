package com.belrevex.moca.util;

/**
 * Distances in metres as kilometres; hands on to {@link DistanceFormatter}.
 */
public class DistanceFormatUtil {

	public static String formatDistance(Float meters) {
		if (meters == null) {
			return "";
		}
		return DistanceFormatter.formatDistance(Math.round(meters.floatValue()));
	}
}
