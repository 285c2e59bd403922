package com.belrevex.moca.util;

/**
 * Bits of the "flags" number the server gives for a recommended user (decimal text):
 * {@link #FLAG_MALE} set for a man, {@link #FLAG_VIP} for a VIP, {@link #FLAG_VIDEO} when the user
 * has a verified video. Text that is not a number has no bit set.
 */
public class BinaryUtils {
	public static final int FLAG_MALE = 1;
	public static final int FLAG_VIP = 2;
	public static final int FLAG_VIDEO = 4;

	private static int parse(String flags) {
		if (flags == null) {
			return 0;
		}
		try {
			return Integer.parseInt(flags.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True for a VIP. */
	public static boolean isKindOne(String flags) {
		return (parse(flags) & FLAG_VIP) != 0;
	}

	/** True when the user has a verified video. */
	public static boolean isFlagSet(String flags) {
		return (parse(flags) & FLAG_VIDEO) != 0;
	}

	/** True when the male bit is clear (a woman). */
	public static boolean isFlagClear(String flags) {
		return (parse(flags) & FLAG_MALE) == 0;
	}
}
