/*
 * Wraps a thumbnail image and a play icon in a FrameLayout. Every constructor inflates the same
 * layout, so the two child views exist whichever constructor is used. The show methods set the
 * icon's visibility from the content type and then ask ImageManager to load the picture.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

public class OtherProfileImage extends FrameLayout {
	/**
	 * TYPE_IMAGE hides the play icon and TYPE_VIDEO shows it; any other type leaves its visibility
	 * unchanged.
	 */
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_VIDEO = 3;
	private Context mContext;
	private ImageView dynamicImageView,videoplay_icon;
	public OtherProfileImage(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public OtherProfileImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	public OtherProfileImage( Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	private void initView() {
		View root=null;
		root=LayoutInflater.from(mContext).inflate(R.layout.other_profile_image,null);
		addView(root);
		dynamicImageView=(ImageView)root.findViewById(R.id.other_profile_dynamic_img);
		videoplay_icon=(ImageView)root.findViewById(R.id.other_profile_video_icon);
	}
	/**
	 * Builds the URL from uid and path through ImageUrlUtil but tags the view with the raw path;
	 * -1 is passed to ImageManager instead of a placeholder resource.
	 */
	public void showImageView(String uid,int type,String path){
		if (type == TYPE_IMAGE) {
			videoplay_icon.setVisibility(View.GONE);
		} else if (type == TYPE_VIDEO) {
			videoplay_icon.setVisibility(View.VISIBLE);
		}
		dynamicImageView.setTag(path);
		ImageManager.getInstance().displayImageAt(ImageUrlUtil.getImageUrl(uid,path, true), dynamicImageView, -1);
	}
	/**
	 * Takes a ready URL, which serves as both the tag and the load address.
	 */
	public void showImageView(int type,String url){
		if (type == TYPE_IMAGE) {
			videoplay_icon.setVisibility(View.GONE);
		} else if (type == TYPE_VIDEO) {
			videoplay_icon.setVisibility(View.VISIBLE);
		}
		dynamicImageView.setTag(url);
		ImageManager.getInstance().displayImageAt(url, dynamicImageView, -1);
	}
	/**
	 * value holds comma-separated entries and only the first is loaded: "a.jpg,b.jpg" loads the
	 * URL built from "a.jpg". The play icon is shown regardless of content, and, unlike the other
	 * two methods, no tag is set.
	 */
	public void showImageViewByValue(String uid,String value){
			videoplay_icon.setVisibility(View.VISIBLE);
			ImageManager.getInstance().displayImageAt(ImageUrlUtil.getImageUrl(uid,value.split(",")[0], true),dynamicImageView, R.drawable.avatar_default);
	}

}
