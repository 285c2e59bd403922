/*
 * Two comment kinds, whose ordinals match the numeric codes documented below.
 */
package com.belrevex.moca.model;

/**
 * 评论类型
 */
public enum CommentType {
	/**
	 *  0=>timeline的评论,1=>dynamic的评论
	 */
	TIMELINE,
	DYNAMIC
}
