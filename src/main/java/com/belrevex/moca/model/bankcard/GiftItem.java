/*
 * Holds one gift entry with its price, stock, weight and level, and converts itself to and from
 * JSON. Only uid, tid and num take part in that round trip: toJson writes those three, and
 * fromJson reads them back. Name, desc, price, weight, stock and level are left untouched.
 */
package com.belrevex.moca.model.bankcard;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftItem {
	
	private String uid;

	private String name;

	private String desc;

	private int price;

	private String tid;

	private int num;

	private float weight;

	private int stock;

	private int level;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getPrice() {
		return price;
	}

	public int getStock() {
		return stock;
	}

	public String getTid() {
		return tid;
	}

	public String getDesc() {
		return desc;
	}
	
	/**
	 * A null uid or tid is left out, because org.json drops a key put with null. A JSONException
	 * is printed, and the object is still returned, never null.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", getUid());
			json.put("tid", getTid());
			json.put("num", getNum());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The opt accessors give "" and 0 for absent keys, so {"uid":"a"} sets tid to "" and num to 0.
	 * Malformed content is printed and leaves every field unchanged.
	 */
	public void fromJson(String content) {
		try {
			JSONObject json = new JSONObject(content);
			setUid(json.optString("uid"));
			setNum(json.optInt("num"));
			setTid(json.optString("tid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
