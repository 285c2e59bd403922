/*
 * Holds three String constants naming the comment detail kinds: image, video and dynamic.
 */
package com.belrevex.moca.model.comment;

public class CommentDetailType {
	
	//图片评论
    public static final String IMAGE_DETAILS = "ImageCommentDetails";
    //视频评论
    public static final String VIDEO_DETAILS = "VideoCommentDetails";
    //动态
    public static final String DYNAMIC_DETAILS = "DynamicCommentDetails";

}
