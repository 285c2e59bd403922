/*
 * Chat message carrying a leaderboard change: a rank record and the person it concerns are parsed
 * from two JSON strings exposed by the parent message. Both constructors start with empty Rank and
 * Owner objects and tag the type as GROUP_TOP_SELLING_MESSAGE, so the getters do not return null
 * before parsing. fromJSONObject runs the parent parse first, then extractMediaInfo fills rank and
 * owner.
 */
package com.belrevex.moca.model.chat;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 排行榜消息 
 * 
 */
public class GroupTopSellingMsg extends ChatMsg implements Serializable{

	/**
	 * 排行内容，由 json 中的 change、type、rank、city_code 解析而来
	 */
	private Rank rank;
	
	/**
	 * 接收者的信息，由 json 中的 uid、avatar、nickname、is_auth、level 解析而来
	 */
	private Owner owner;

	public Rank getRank() {
		return rank;
	}

	public void setRank(Rank rank) {
		this.rank = rank;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public GroupTopSellingMsg() {
		super();
		setMsgType(MessageType.GROUP_TOP_SELLING_MESSAGE);
		setRank(new Rank());
		setOwner(new Owner());
	}
	
	public GroupTopSellingMsg(String json) {
		super();
		setMsgType(MessageType.GROUP_TOP_SELLING_MESSAGE);
		setRank(new Rank());
		setOwner(new Owner());
	}
	
	/**
	 * Inner, non-static class, so creating one needs an enclosing GroupTopSellingMsg instance.
	 */
	public class Rank {
		/**  排名改变 */
		private int change;
		/**	财富榜/魅力榜 */
		private RankType type;
		/**排名 */
		private int rank;
		/**  城市代码 */ 
		private int city_code;
		public int getChange() {
			return change;
		}
		public void setChange(int change) {
			this.change = change;
		}
		public RankType getType() {
			return type;
		}
		public void setType(RankType type) {
			this.type = type;
		}
		public int getRank() {
			return rank;
		}
		public void setRank(int rank) {
			this.rank = rank;
		}
		public int getCity_code() {
			return city_code;
		}
		public void setCity_code(int city_code) {
			this.city_code = city_code;
		}
		
	}

	@Override
	public void fromJSONObject(String object) {
		super.fromJSONObject(object);
		this.extractMediaInfo();
	}

	@Override
	public void extractMediaInfo() {
		// If either JSON string is absent, the empty objects set in the constructor stay in place.
		if(getRankContent()==null || getOwnerContent()==null) return;
		
		try {
			/*extract the rank info*/
			JSONObject rankObject = new JSONObject(getRankContent());
			// A fresh Rank replaces the old one; getInt throws on a missing key and the exception
			// is only printed, so fields read before the failing key are kept and the rest stay at
			// defaults.
			setRank(new Rank());
			rank.setChange(rankObject.getInt("change"));
			// Unknown type numbers become RankType.ERROR rather than throwing.
			rank.setType(RankType.valueOf(rankObject.getInt("type")));
			rank.setRank(rankObject.getInt("rank"));
			rank.setCity_code(rankObject.getInt("city_code"));
			
			/*extract the receiver info*/
			JSONObject ownerObject = new JSONObject(getOwnerContent());
			setOwner(new Owner());
			owner.setUid(ownerObject.getString("uid"));
			owner.setAvatar(ownerObject.getString("avatar"));
			owner.setNickname(ownerObject.getString("nickname"));
			owner.setIs_auth(ownerObject.getInt("is_auth"));
			owner.setLevel(ownerObject.getInt("level"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
