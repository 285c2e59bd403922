/*
 * Holds the current level, count and score next to the last values seen, so callers can ask
 * whether each one changed. Each hasXChanged call consumes its change by copying the current value
 * into the matching last field. The setLast methods preset that baseline, which otherwise starts
 * at 0.
 */
package com.belrevex.moca.model;

public class ChangeTracker {
	private int level;
	private int count;
	private int score;

	private int lastLevel;
	private int lastCount;
	private int lastScore;

	public ChangeTracker() {

	}

	public int getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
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

	public void setLastLevel(int lastLevel) {
		this.lastLevel = lastLevel;
	}

	public void setLastCount(int lastCount) {
		this.lastCount = lastCount;
	}

	public void setLastScore(int lastScore) {
		this.lastScore = lastScore;
	}

	public boolean hasLevelChanged() {
		if (level != lastLevel) {
			lastLevel = level;
			return true;
		}
		return false;
	}

	public boolean hasCountChanged() {
		if (count != lastCount) {
			lastCount = count;
			return true;
		}
		return false;
	}

	public boolean hasScoreChanged() {
		if (score != lastScore) {
			lastScore = score;
			return true;
		}
		return false;
	}

	/**
	 * Short-circuit evaluation means at most one field is consumed per call. If level and count
	 * both changed, the first call reports level, the second reports count, and the third returns
	 * false.
	 */
	public boolean hasChanged() {
		return hasLevelChanged() || hasCountChanged() || hasScoreChanged();
	}
}
