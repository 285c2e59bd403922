/*
 * Leaderboard kinds, wealth or charm, local or world, each with an integer code.
 */
package com.belrevex.moca.model.chat;

/**
 * 		排行榜类型：财富榜/魅力榜，本地/世界
 *
 */
public enum RankType {

	RANK_WEALTH_LOCAL(0),
	RANK_WEALTH_WORLD(1),
	RANK_CHARM_LOCAL(2),
	RANK_CHARM_WORLD(3),
	ERROR(-1)
 ;

	private int value = -1;

	private RankType(int value) {
		this.value = value;
	}

	/**
	 * Numbers outside 0 to 3 map to ERROR, whose code is -1.
	 */
	public static RankType valueOf(int type) {
		switch (type) {
		case 0:
			return RANK_WEALTH_LOCAL;
		case 1:
			return RANK_WEALTH_WORLD;
		case 2:
			return RANK_CHARM_LOCAL;
		case 3:
			return RANK_CHARM_WORLD;		
		default:
			return ERROR;	
		}
	}

	public int value() {
		return this.value;
	}

}
