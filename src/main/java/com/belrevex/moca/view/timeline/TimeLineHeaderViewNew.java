/*
 * Adds a horizontal strip below the timeline header, made of an avatar row with a trailing "查看更多"
 * text, and keeps it hidden until there is something to show. updateHeadView fetches
 * recommendations on a worker thread and posts them to the UI thread. There fillPicWall rebuilds
 * the avatar row and shows the strip, or hides it when nothing came back. Avatar images and click
 * reports use the loader and callback stored by setCallBack. Without a loader, every avatar keeps
 * the default picture.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.RecommendMediator;
import com.belrevex.moca.model.recommend.RecommentModel;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.imagecache.ImageManager;

import java.util.List;

/**
 * Header of the friend circle: the timeline header plus a picture wall, a row with the avatars of
 * the people near the current position and a "查看更多" entry.
 */
public class TimeLineHeaderViewNew extends TimeLineHeaderView {

	/** Whether the picture wall is shown. */
	public enum PICSH {
		SHOW, HIDE
	}

	/**
	 * Caps the avatar row: five models give five avatars, and eight give six, with the rest
	 * ignored.
	 */
	private static final int MAX_WALL_AVATARS = 6;

	private LinearLayout picWallLayout;
	private LinearLayout avatarsLayout;
	private ImageManager imageLoader;
	private ITimelineHeaderOnClick headerOnClick;

	public TimeLineHeaderViewNew(Context context) {
		super(context);
		setOrientation(VERTICAL);
		picWallLayout = new LinearLayout(context);
		picWallLayout.setOrientation(HORIZONTAL);
		avatarsLayout = new LinearLayout(context);
		avatarsLayout.setOrientation(HORIZONTAL);
		// Zero width with weight 1 lets the avatar row take the width left over after the "more"
		// text. That text is added next and so sits at the right end.
		picWallLayout.addView(avatarsLayout, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView moreView = new TextView(context);
		moreView.setText("查看更多");
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (headerOnClick != null) {
					headerOnClick.onHeaderButtonClick(ITimelineHeaderOnClick.ClickType.CHECKMORE);
				}
			}
		});
		picWallLayout.addView(moreView);
		// Starts hidden; only showPicWall, directly or through fillPicWall, makes it visible.
		picWallLayout.setVisibility(View.GONE);
		addView(picWallLayout);
	}

	@Override
	public void setCallBack(ITimelineHeaderOnClick timelineHeaderOnClick, ImageManager asyncImageLoader) {
		super.setCallBack(timelineHeaderOnClick, asyncImageLoader);
		this.headerOnClick = timelineHeaderOnClick;
		this.imageLoader = asyncImageLoader;
	}

	@Override
	public void showPicWall(PICSH show) {
		picWallLayout.setVisibility(show == PICSH.SHOW ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the people near (lng, lat) in the background and shows their avatars on the wall.
	 * The arguments are those of RecommendMediator.getRecommends: uid, flags, lng, lat, distance
	 * and limit.
	 */
	@Override
	public void updateHeadView(final RecommendMediator headMediator, final String uid, final String flags,
			final String lng, final String lat, final int distance, final int limit) {
		if (headMediator == null) {
			return;
		}
		// getRecommends runs off the UI thread, and the result is posted back because the views
		// may only be changed on the UI thread. A failed fetch is only printed, and the strip
		// stays as it was.
		new Thread() {
			@Override
			public void run() {
				try {
					final List<RecommentModel> models = headMediator.getRecommends(uid, flags, lng, lat, distance, 0,
							limit, null);
					post(new Runnable() {
						@Override
						public void run() {
							fillPicWall(models);
						}
					});
				} catch (MCException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void fillPicWall(List<RecommentModel> models) {
		// Old avatars are removed first, so repeated updates replace the row instead of appending
		// to it.
		avatarsLayout.removeAllViews();
		if (models == null || models.isEmpty()) {
			showPicWall(PICSH.HIDE);
			return;
		}
		// Each avatar is a 40dp square with 4dp on every side, converted to pixels for this
		// screen.
		int size = DensityUtil.dipToPx(getContext(), 40);
		int margin = DensityUtil.dipToPx(getContext(), 4);
		for (int i = 0; i < models.size() && i < MAX_WALL_AVATARS; i++) {
			ImageView avatar = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, margin, margin, margin);
			avatarsLayout.addView(avatar, lp);
			if (imageLoader != null) {
				imageLoader.displayIfVisible(models.get(i).getAvatar(), avatar, R.drawable.avatar_default);
			} else {
				avatar.setImageResource(R.drawable.avatar_default);
			}
			avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (headerOnClick != null) {
						headerOnClick.onHeaderButtonClick(ITimelineHeaderOnClick.ClickType.PASSBY);
					}
				}
			});
		}
		showPicWall(PICSH.SHOW);
	}
}
