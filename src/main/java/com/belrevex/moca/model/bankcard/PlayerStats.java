/*
 * Holds a level, count, rank and float ratio with no checks or derived values. Each field stays
 * zero until its setter is called.
 */
package com.belrevex.moca.model.bankcard;

public class PlayerStats {

	private int level;

	private int count;
	
	private int rank;

	private float ratio;
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
