/*
 * Serializable holder for one country entry: index letter, pinyin, Chinese and English names,
 * dialing code and country code, with plain getters and setters. `ChooseCountryAdapter` reads the
 * letter, Chinese name and dialing code.
 */
package com.belrevex.moca.view.account;

import java.io.Serializable;

public class Country implements Serializable {

	/**
	 * A fixed `serialVersionUID` keeps serialized instances readable while the fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = -1761455645302262377L;

	/**
	 * The adapter compares this value with the previous row and with the index letters, so entries
	 * that share a letter must carry equal strings.
	 */
	private String letter; // 字母索引
	private String pinyin; // 拼音
	private String name_cn; // 中文国家名
	private String sms_code; // 区号
	private String name_us; // 英文国家名
	private String country_code; // 国家码

	public Country() {

	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getName_cn() {
		return name_cn;
	}

	public void setName_cn(String name_cn) {
		this.name_cn = name_cn;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getName_us() {
		return name_us;
	}

	public void setName_us(String name_us) {
		this.name_us = name_us;
	}

	@Override
	public String toString() {
		// Includes all six fields, and null ones print as "null".
		return "Country [pinyin=" + pinyin + ", name_cn=" + name_cn
				+ ", sms_code=" + sms_code + ", country_code=" + country_code
				+ ", name_us=" + name_us + ", letter=" + letter + "]";
	}

}
