/*
 * Turns text into lowercase pinyin without tone marks, keeping only the first reading of a
 * character that has several. toPinyinSet builds, for each character, an array of readings: the
 * pinyin4j readings for a CJK ideograph, the letter itself for A–Z or a–z, and "" for anything
 * else. combineSyllables then forms every combination, firstCombination keeps the first one, and
 * getPinyin joins the result. Empty, null or whitespace-only input gives "" from getPinyin.
 */
package com.belrevex.moca.util;

import java.util.HashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** 
 * 描述:拼音助手
 * 
 */
public class PinyinHelper {

	/**
	 * Joins the entries with commas (no comma after the last) and lowercases them; toPinyinSet
	 * returns at most one entry, so normally no comma appears.
	 */
	public static String joinPinyin(Set<String> pinyinSet) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String pinyin : pinyinSet) {
			if (i == pinyinSet.size() - 1) {
				sb.append(pinyin);
			} else {
				sb.append(pinyin + ",");
			}
			i++;
		}
		return sb.toString().toLowerCase();
	}

	public static Set<String> toPinyinSet(String hanzi) {
		if (hanzi == null || hanzi.trim().equalsIgnoreCase("")) {
			return null;
		}

		char[] charArray = hanzi.toCharArray();
		String[][] pinyinArray = new String[hanzi.length()][];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (int i = 0; i < charArray.length; i++) {
			char curChar = charArray[i];
			String plain = String.valueOf(curChar);
			if (plain.matches("[\\u4E00-\\u9FA5]+")) {
				try {
					pinyinArray[i] = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(
							charArray[i], format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else if ((curChar >= 'A' && curChar <= 'Z')
					|| (curChar >= 'a' && curChar <= 'z')) {
				pinyinArray[i] = new String[] { String.valueOf(charArray[i]) };
			} else {
				pinyinArray[i] = new String[] { "" };
			}
		}
		// For example, a character with readings {x, y} followed by "b" gives the arrays [[x, y],
		// [b]], which combine to [xb, yb]; only "xb" is kept.
		String[] pinyinCombinations = firstCombination(pinyinArray);

		Set<String> pinyinSet = new HashSet<String>();
		if (pinyinCombinations != null) {
			pinyinSet.add(pinyinCombinations[0]);
		}
		return pinyinSet;
	}

	/** 将所有多音字组合一起，并返回第一个便可 */
	public static String[] firstCombination(String arrays[][]) {
		return combineSyllables(arrays)[0];
	}

	/** 用递归组合所有多音字 */
	private static String[][] combineSyllables(String arrays[][]) {
		// Base case: one array left holds all the combined strings.
		int len = arrays.length;
		if (len < 2 || arrays[0] == null || arrays[1] == null)
			return arrays;
		int len0 = arrays[0].length;
		int len1 = arrays[1].length;
		int nlen = len0 * len1;
		String[] aTemp = new String[nlen];
		int nindex = 0;
		for (int i = 0; i < len0; i++) {
			for (int j = 0; j < len1; j++)
				aTemp[nindex++] = arrays[0][i] + arrays[1][j];
		}

		// Each call merges the first two arrays into one, so the depth is one less than the number
		// of characters, and the combined array grows to the product of the reading counts.
		String aNext[][] = new String[len - 1][];
		for (int i = 2; i < len; i++)
			aNext[i - 1] = arrays[i];

		aNext[0] = aTemp;
		return combineSyllables(aNext);
	}

	public static String getPinyin(String hanzi) {
		Set<String> pinyinSet = toPinyinSet(hanzi);
		if (pinyinSet == null) {
			return "";
		}
		return joinPinyin(pinyinSet);
	}
}
