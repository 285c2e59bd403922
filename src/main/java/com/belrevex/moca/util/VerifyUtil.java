/*
 * Validators for nicknames, phone numbers, ID numbers and bank card numbers. The check* variants
 * take a Context and show a toast from a string resource on failure, while the match* variants
 * only return the result. Nickname length counts characters in the U+4E00–U+9FA5 range twice. ID
 * checking compares the last character with a weighted mod-11 value, and card checking compares
 * the last digit with a Luhn check digit.
 */
package com.belrevex.moca.util;

import android.content.Context;

import com.belrevex.moca.R;
import com.belrevex.moca.core.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtil {
	private static String REG_CHINESE = "[\\u4e00-\\u9fa5]";

	public static String nickNameCheck(String nickName) {
		String error = null;
		// nickName must not be null. The limit is 20 weighted units, i.e. 10 Chinese characters,
		// and null is returned when every check passes.
		if (nickName.length() < 2) {
			error = "昵称至少为两个字符";
		} else if (!checkLength(nickName, 20)) {
			error = "昵称限制在10个汉字以内";
		} else if (nickName.indexOf("回复") > -1) {
			error = "昵称中不能包含“回复”";
		}else if(nickName.indexOf(" ") > -1) {
			error = "昵称中不能包含“空格”";
		}
		return error;
	}

	/**
	 * 验证字符长度是否超过指定长度，中文计算长度为2，英文为1
	 */
	public static boolean checkLength(String value, int length) {
		int len = value.length();
		// Each Chinese character adds one on top of its own length, so "张三ab" weighs 4 + 2 = 6. An
		// empty string weighs 0 and fails.
		len += getChineseCount(value);
		if (len > length || len <= 0) {
			return false;
		} else {
			return true;
		}
	}

	private static int getChineseCount(String value) {
		int len = 0;
		Pattern pattern = Pattern.compile(REG_CHINESE);
		Matcher match = pattern.matcher(value);
		while (match.find()) {
			// REG_CHINESE has no groups, so groupCount is 0 and the inner loop adds exactly one
			// per matched character.
			for (int j = 0; j <= match.groupCount(); j++) {
				len++;
			}
		}
		return len;
	}

	public static boolean isEmptyStr(String str) {
		if (str == null || str.length() == 0 || str.trim().length() == 0) {
			return true;
		} else
			return false;
	}

	// 验证国外的电话号码
	public static boolean matchAbroadPhone(String phone) {
		// A digit followed by 5 to 14 more digits: 6 to 15 digits in all.
		Pattern p = Pattern.compile("^[0-9]\\d{5,14}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	public static boolean checkPhone(Context context, String phone) {
		String reg = "^((1[3,4,5,7,8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher match = pattern.matcher(phone);
		if(!match.matches()){
			ToastHelper.show(context.getString(R.string.verify_telephone), context);
		}
		return match.matches();
	}
	
	public static boolean matchPhone(String phone) {
		String reg = "^((1[3,4,5,7,8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(reg);
		Matcher match = pattern.matcher(phone);
		return match.matches();
	}

	public static boolean checkId(Context context, String id) {
		boolean result = false;
		if (id.length() == 15)
			id = uptoeighteen(id);
		if (id.length() != 18) {
			ToastHelper.show(context.getString(R.string.verify_idcard), context);
		}
		else if (id.substring(17, 18).equalsIgnoreCase(getVerify(id)))
			result = true;
		else {
			ToastHelper.show(context.getString(R.string.verify_idcard), context);
		}
		
		return result;
	}

	private static String uptoeighteen(String fifteenid) {
		String widenedId = "";
		StringBuffer sb = new StringBuffer(fifteenid);
		sb.insert(6, "19");
		widenedId = sb.toString();
		return widenedId;
	}

	private static final int idWeights[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2, 1 };
	private static final int idCheckChars[] = { 1, '\0', 'X', '\t', '\b', '\007',
			'\006', '\005', '\004', '\003', '\002' };
	/**
	 * A scratch array shared by every getVerify call and overwritten on each one.
	 */
	private static int idDigits[] = new int[18];

	private static String getVerify(String id) {
		int i = 0;
		int j = 0;
		int k = 0;
		if (id.length() == 18)
			id = id.substring(0, 17);
		if (id.length() == 17) {
			j = 0;
			for (i = 0; i < 17; i++) {
				String k1 = id.substring(i, i + 1);
				idDigits[i] = Integer.valueOf(k1).intValue();
			}

			for (i = 0; i < 17; i++)
				j += idWeights[i] * idDigits[i];

			// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 picks
			// the entry of idCheckChars; a remainder of 2 returns "X". A non-digit among those
			// characters makes Integer.valueOf throw.
			k = j % 11;
		}
		return k != 2 ? String.valueOf(idCheckChars[k]) : "X";
	}

	public static boolean checkBankCard(Context context, String bankCard) {
		boolean result = false;
		char bit = getBankCardCheckCode(bankCard.substring(0,
				bankCard.length() - 1));
		if (bankCard.charAt(bankCard.length() - 1) == bit)
			result = true;
		if(!result){
			ToastHelper.show(context.getString(R.string.verify_bankcard), context);
		}
		return result;
	}

	private static char getBankCardCheckCode(String nonCheckCodeCardId) {
		char[] chs = nonCheckCodeCardId.trim().toCharArray();
		int luhmSum = 0;
		// Walks from the rightmost digit and doubles every second digit, starting with the first,
		// summing the digits of each doubled value. For a body of 7992739871 the sum is 67, so the
		// check digit is 10 - 7 = 3.
		for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
			int k = chs[i] - '0';
			if (j % 2 == 0) {
				k *= 2;
				k = k / 10 + k % 10;
			}
			luhmSum += k;
		}
		return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
	}
}
