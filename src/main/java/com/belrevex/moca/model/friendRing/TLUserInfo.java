/*
 * Extends Person with a recommendation flag, a fav value and a TLNoreadMessage, all through plain
 * accessors.
 */
package com.belrevex.moca.model.friendRing;

import com.belrevex.moca.model.Person;

public class TLUserInfo extends Person {
    private int isRecommend;
    public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

    private int fav;

	/**
	 * These overrides use this class's own fav field, so calls made through a Person reference
	 * return the value set here.
	 */
	@Override
	public int getFav() {
		return fav;
	}

	@Override
	public void setFav(int fav) {
		this.fav = fav;
	}

	private TLNoreadMessage noreadMessage;

	public TLNoreadMessage getNoreadMessage() {
		return noreadMessage;
	}

	public void setNoreadMessage(TLNoreadMessage noreadMessage) {
		this.noreadMessage = noreadMessage;
	}
}
