package com.belrevex.moca.util;

import android.content.Context;

import com.belrevex.moca.core.ToastUtil;

/**
 * Checks of what the user typed. The phone, id-card, bank-card and nickname rules are those of
 * {@link VerifyUtil}; the Context variants show a toast when the check fails.
 */
public class InputValidator {

	/** Longest group name, Chinese characters counting 2 (10 Chinese characters). */
	public static final int GROUP_NAME_MAX = 20;
	/** Longest group introduction, Chinese characters counting 2. */
	public static final int GROUP_SUMMARY_MAX = 600;

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isBlank(String text) {
		return VerifyUtil.isEmptyStr(text);
	}

	public static boolean isPasswordEmpty(String password) {
		return isEmpty(password);
	}

	/**
	 * True for a missing name: null, blank, or the text "null".
	 */
	public static boolean isInvalid(String text) {
		return isBlank(text) || "null".equalsIgnoreCase(text.trim());
	}

	/**
	 * True when text has min to max characters (both included).
	 */
	public static boolean isLengthInRange(String text, int min, int max) {
		if (text == null) {
			return false;
		}
		int length = text.length();
		return length >= min && length <= max;
	}

	public static boolean isValidLength(String text, int min, int max) {
		return isLengthInRange(text, min, max);
	}

	// ------------------------------------------------------------------ phone numbers

	/**
	 * A mainland mobile number (11 digits starting 13x, 14x, 15x, 17x or 18x).
	 */
	public static boolean isMobileNumber(String phone) {
		return phone != null && VerifyUtil.matchPhone(phone.trim());
	}

	public static boolean isPhoneNumber(String phone) {
		return isMobileNumber(phone);
	}

	public static boolean isValidPhoneNumber(String phone) {
		return isMobileNumber(phone);
	}

	public static boolean isValidPhone(String phone) {
		return isMobileNumber(phone);
	}

	/**
	 * As isMobileNumber, with a toast when the number is wrong.
	 */
	public static boolean checkPhone(Context context, String phone) {
		return VerifyUtil.checkPhone(context, phone == null ? "" : phone.trim());
	}

	public static boolean isValidPhone(Context context, String phone) {
		return checkPhone(context, phone);
	}

	// ------------------------------------------------------------------ cards and names

	public static boolean checkCardNumber(Context context, String cardNumber) {
		if (cardNumber == null || cardNumber.trim().length() < 2) {
			ToastUtil.showToast("请输入正确的银行卡号", context);
			return false;
		}
		return VerifyUtil.checkBankCard(context, cardNumber.trim());
	}

	public static boolean checkIdNumber(Context context, String idNumber) {
		if (idNumber == null || !idNumber.trim().matches("\\d{15}|\\d{17}[0-9Xx]")) {
			ToastUtil.showToast("请输入正确的身份证号", context);
			return false;
		}
		return VerifyUtil.checkId(context, idNumber.trim());
	}

	/**
	 * Null when the nickname is acceptable, else the message to show.
	 */
	public static String checkNickname(String nickname) {
		return VerifyUtil.nickNameCheck(nickname);
	}

	/**
	 * A group name must be given and fit GROUP_NAME_MAX; a toast says what is wrong.
	 */
	public static boolean validateGroupName(Context context, String name) {
		if (isBlank(name)) {
			ToastUtil.showToast("请输入群组名称", context);
			return false;
		}
		if (!VerifyUtil.checkLength(name.trim(), GROUP_NAME_MAX)) {
			ToastUtil.showToast("群组名称限制在10个汉字以内", context);
			return false;
		}
		return true;
	}

	public static boolean checkGroupName(Context context, String name) {
		return validateGroupName(context, name);
	}

	public static boolean validateName(Context context, String name) {
		return validateGroupName(context, name);
	}

	/**
	 * A group introduction must be given and fit GROUP_SUMMARY_MAX; a toast says what is wrong.
	 */
	public static boolean validateGroupSummary(Context context, String summary) {
		if (isBlank(summary)) {
			ToastUtil.showToast("请输入群组介绍", context);
			return false;
		}
		if (!VerifyUtil.checkLength(summary.trim(), GROUP_SUMMARY_MAX)) {
			ToastUtil.showToast("群组介绍限制在300个汉字以内", context);
			return false;
		}
		return true;
	}

	public static boolean checkGroupSummary(Context context, String summary) {
		return validateGroupSummary(context, summary);
	}

	public static boolean validateSummary(Context context, String summary) {
		return validateGroupSummary(context, summary);
	}
}
