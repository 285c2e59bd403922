/*
 * Carries the result of a comment reply. It holds flower and integral amounts as ints, comments
 * both nested as a list of lists and flat as one list, and a string list mFlowerAry. Nothing here
 * keeps the nested and flat comment lists in step.
 */
package com.belrevex.moca.model.friendRing;

import java.util.ArrayList;
import java.util.List;

public class CommentReplayList {

	private int flowerRmb;
	private int integralSum;
	private  int integralSingle;
	
	private List<List<TLComment>> comment; 
	
	private List<TLComment> commentList;

	/**
	 * Declared as ArrayList instead of List, so its setter accepts only ArrayList instances.
	 */
	private ArrayList<String> mFlowerAry;
	
	public ArrayList<String> getmFlowerAry() {
		return mFlowerAry;
	}

	public void setmFlowerAry(ArrayList<String> mFlowerAry) {
		this.mFlowerAry = mFlowerAry;
	}

	
	public List<List<TLComment>> getComment() {
		return comment;
	}

	public void setComment(List<List<TLComment>> comment) {
		this.comment = comment;
	}

	public List<TLComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<TLComment> commentList) {
		this.commentList = commentList;
	}

	public int getIntegralSum() {
		return integralSum;
	}

	public void setIntegralSum(int integralSum) {
		this.integralSum = integralSum;
	}

	public int getIntegralSingle() {
		return integralSingle;
	}

	public void setIntegralSingle(int integralSingle) {
		this.integralSingle = integralSingle;
	}

	public int getFlowerRmb() {
		return flowerRmb;
	}

	public void setFlowerRmb(int flowerRmb) {
		this.flowerRmb = flowerRmb;
	}

}
