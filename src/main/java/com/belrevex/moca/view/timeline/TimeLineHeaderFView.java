/*
 * Abstract LinearLayout base for timeline header views. It declares, without implementing, what a
 * timeline screen calls on its header: wiring the click callback and image loader, filling it from
 * user or group info, toggling the picture wall, updating favorite state and background, and
 * restoring it. Subclasses supply all of this behavior.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.model.friendRing.TLUserInfo;
import com.belrevex.moca.model.friendRing.TimeLine;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.imagecache.ImageManager;

/**
 * 时间轴头部VIEW 基类
 * **/
public abstract class TimeLineHeaderFView extends LinearLayout {
	public TimeLineHeaderFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeLineHeaderFView(Context context) {
		super(context);
	}
	
	public abstract void setCallBack(
			ITimelineHeaderOnClick timelineHeaderOnClick,ImageManager asyncImageLoader);
	
	public abstract void showPicWall(TimeLineHeaderViewNew.PICSH show);
	
	public abstract void restore();

	public abstract void SetUserInfo(TLUserInfo userInfo, TimeLine.ShowType showType);

	/**
	 * Takes the same ShowType as SetUserInfo plus an int role, matching the role argument of
	 * TimeLineHeaderBar.showButtons.
	 */
	public abstract void setGroupInfo(GroupInfo groupInfo1, TimeLine.ShowType showType,
			int role);

	public abstract void UpdateFavoriteState(int favState);

	public abstract void updateHeadView(RecommendMediator headMediator,String headView,
			String avatar, String nickname, String signature, int gender,int age);

	public abstract void updateUserInfo(User userInfo);

	public abstract void uploadFavorite2Server();
	
	public abstract void updateBackground(Bitmap bitmap);
}
