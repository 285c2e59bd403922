/*
 * Shows a small anchored popup of action buttons for a timeline item: a row with praise, flower
 * and comment buttons, or a lone delete button. Each public show method stores the caller's
 * callback and item position in fields and toggles which buttons are visible. It then places the
 * window beside the anchor view with a method-specific offset. One click listener maps the tapped
 * button to an OperationType code, reports it with the stored position and dismisses the window.
 * The window and buttons are built once in the constructor, so one instance can serve many items,
 * with each show overwriting the previous callback and position.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.view.setting.TipsUtils;

/**
 * 评论，鲜花，赞等按钮操作浮窗
 * 
 *
 */
public class AddonPopupView {
	private Context context;
	private PopupWindow popupWindow;
	private View mView;
	private LinearLayout addonLayout;
	private ImageButton praiseImageButton;
	private ImageButton flowerImageButton;
	private ImageButton commentImageButton;
	private ImageButton deleteImageButton;
	/**
	 * Callback and position are overwritten by every show call and read by the click listener, so
	 * a click always reports the item the popup was last shown for.
	 */
	private IAddOnsOnClick addOnsOnClick;
	private TextView flowerCountTextView;
	private int position;

	public AddonPopupView(Context context) {
		initAddonPopupView(context);
	}

	/**
	 * Same as the single-argument form, but it also sets the flower button icon and count text,
	 * which the single-argument form never touches.
	 */
	public AddonPopupView(Context context, int flowercount) {
		initAddonPopupView(context);
		updateFlowerCount(flowercount);
	}

	/**
	 * Opens the full button row; videoFrom selects the horizontal offset inside showAsDropDown.
	 */
	public void showCommentsView(View view, int position, boolean isPraised,
			int videoFrom, IAddOnsOnClick addOnsOnClick) {
		showAsDropDown(view, position, false, isPraised, addOnsOnClick,
				videoFrom);
	}

	// 视频直播 --- 评论（视频详情）
	public void showCommentsVideoDetailView(View view, int position,
			boolean isPraised, IAddOnsOnClick addOnsOnClick) {
		showAsUpdateDownDynamicDetail(view, position, false, isPraised,
				addOnsOnClick);
	}

	// 微博 --- 评论（微博详情）
	public void showCommentsDynamicDetailView(View view, int position,
			boolean isPraised, IAddOnsOnClick addOnsOnClick) {
		showAsDropDownDynamicDetail(view, position, false, isPraised,
				addOnsOnClick);
	}

	/**
	 * Shows the delete-only variant, placed 80 dp to the left of the anchor.
	 */
	public void showUpdateVideo(View view, int position,
			IAddOnsOnClick addOnsOnClick) {
		showAsUpdateDown(view, position, true, false, addOnsOnClick);
	}

	/**
	 * Offsets are given in dp and converted with DensityUtil.dip2px. The x value moves the window
	 * left of the anchor, by 80 dp for delete or 210 dp for the wider button row. A y value of
	 * minus the anchor's height lifts the window so its top lines up with the anchor's top instead
	 * of sitting below it.
	 */
	private void showAsUpdateDown(View view, int position, boolean isDelete,
			boolean isPraised, IAddOnsOnClick addOnsOnClick) {
		this.addOnsOnClick = addOnsOnClick;
		this.position = position;
		if (isDelete) {
			addonLayout.setVisibility(View.GONE);
			deleteImageButton.setVisibility(View.VISIBLE);
			popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 80),
					-view.getHeight());
		} else {
			addonLayout.setVisibility(View.VISIBLE);
			deleteImageButton.setVisibility(View.GONE);
			// The praise icon is reset on every show because the instance is reused; isPraised
			// true selects the cancel image.
			if (isPraised) {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_cancel);
			} else {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_praise);
			}
			popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 210),
					-view.getHeight());
		}

		// Focus and outside touch are set after the window is shown, so update() is needed to push
		// the changed flags to the already-visible window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	};

	// 视频直播 --- 评论（视频详情）
	private void showAsUpdateDownDynamicDetail(View view, int position,
			boolean isDelete, boolean isPraised, IAddOnsOnClick addOnsOnClick) {
		this.addOnsOnClick = addOnsOnClick;
		this.position = position;
		if (isDelete) {
			addonLayout.setVisibility(View.GONE);
			deleteImageButton.setVisibility(View.VISIBLE);
			popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 70),
					-view.getHeight());
		} else {
			addonLayout.setVisibility(View.VISIBLE);
			deleteImageButton.setVisibility(View.GONE);
			if (isPraised) {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_cancel);
			} else {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_praise);
			}
			popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 140),
					-view.getHeight());
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	/**
	 * Delete-only variant; the videoFrom value of 0 passed here is not read on the delete branch.
	 */
	public void showDeleteView(View view, int position,
			IAddOnsOnClick addOnsOnClick) {
		showAsDropDown(view, position, true, false, addOnsOnClick, 0);
	}

	/**
	 * videoFrom:用做区分评论浮窗偏移量 0 和 1
	 */
	private void showAsDropDown(View view, int position, boolean isDelete,
			boolean isPraised, IAddOnsOnClick addOnsOnClick, int videoFrom) {
		this.addOnsOnClick = addOnsOnClick;
		this.position = position;
		if (isDelete) {
			addonLayout.setVisibility(View.GONE);
			deleteImageButton.setVisibility(View.VISIBLE);
			popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 80),
					-view.getHeight());
		} else {
			addonLayout.setVisibility(View.VISIBLE);
			deleteImageButton.setVisibility(View.GONE);
			if (isPraised) {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_cancel);
			} else {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_praise);
			}
			// Only videoFrom values 0 (210 dp) and 1 (130 dp) call showAsDropDown; for any other
			// value this call does not show the window.
			if (videoFrom == 0) {
				popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 210),
						-view.getHeight());
			}
			else if (videoFrom == 1) {
				popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 130),
						-view.getHeight());
			}
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	};

	private void showAsDropDownDynamicDetail(View view, int position,
			boolean isDelete, boolean isPraised, IAddOnsOnClick addOnsOnClick) {
		this.addOnsOnClick = addOnsOnClick;
		this.position = position;
		if (isDelete) {
			addonLayout.setVisibility(View.GONE);
			deleteImageButton.setVisibility(View.VISIBLE);
			popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 70),
					-view.getHeight());
		} else {
			addonLayout.setVisibility(View.VISIBLE);
			deleteImageButton.setVisibility(View.GONE);
			// This is the only method that changes the comment button, hiding it; the other show
			// methods leave its visibility as it is.
			commentImageButton.setVisibility(View.GONE);
			if (isPraised) {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_cancel);
			} else {
				praiseImageButton
						.setBackgroundResource(R.drawable.timeline_pop_praise);
			}
			popupWindow.showAsDropDown(view, -DensityUtil.dip2px(context, 140),
					-view.getHeight());
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Must run before any show call, since every show method dereferences popupWindow and the
	 * button fields set here.
	 */
	private void initAddonPopupView(Context context) {
		this.context = context;
		mView = LayoutInflater.from(context).inflate(
				R.layout.timeline_addon_pop_view, null);
		popupWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// A non-null background drawable lets PopupWindow handle outside touches and the back key
		// for dismissal on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		initView();
	}

	// 隐藏小礼物按钮
	public void goneFlowerSelfView() {
		// Looks the view up by id on each call instead of keeping a field for it.
		mView.findViewById(R.id.flower_rela_com).setVisibility(View.GONE);
	}

	/**
	 * Receives the OperationType ADDON_ code of the tapped button and the position passed to the
	 * most recent show call.
	 */
	public interface IAddOnsOnClick {
		public void onButtonClick(int buttonType, int position);
	}

	private void initView() {
		addonLayout = (LinearLayout) mView.findViewById(R.id.addonLayout);
		praiseImageButton = (ImageButton) mView
				.findViewById(R.id.praiseImageButton);
		flowerImageButton = (ImageButton) mView
				.findViewById(R.id.flowerImageButton);
		commentImageButton = (ImageButton) mView
				.findViewById(R.id.commentImageButton);
		deleteImageButton = (ImageButton) mView
				.findViewById(R.id.deleteImageButton);
		flowerCountTextView = (TextView) mView
				.findViewById(R.id.flowerCountText);

		// One shared listener serves all four buttons and tells them apart by comparing the
		// clicked view by identity.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Type codes sent to IAddOnsOnClick are OperationType ADDON_ codes. ADDON_NONE is
				// reported only if some other view were wired to this listener.
				int buttonType = OperationType.ADDON_NONE;
				if (view == praiseImageButton) {
					buttonType = OperationType.ADDON_PRAISE;
				} else if (view == flowerImageButton) {
					buttonType = OperationType.ADDON_FLOWER;
				} else if (view == commentImageButton) {
					buttonType = OperationType.ADDON_COMMENT;
				} else if (view == deleteImageButton) {
					buttonType = OperationType.ADDON_DELETE;
				}

				if (addOnsOnClick != null) {
					addOnsOnClick.onButtonClick(buttonType, position);
				}
				// The window is dismissed after the callback, and also when no callback is set.
				dismiss();
			}
		};
		praiseImageButton.setOnClickListener(onClickListener);
		flowerImageButton.setOnClickListener(onClickListener);
		commentImageButton.setOnClickListener(onClickListener);
		deleteImageButton.setOnClickListener(onClickListener);
	}

	/**
	 * A count of zero selects the empty flower icon, and any other value, including negatives,
	 * selects the normal icon. TipsUtils then writes the count into the text view.
	 */
	private void updateFlowerCount(int flowerCount) {
		if (flowerCount == 0) {
			flowerImageButton
					.setBackgroundResource(R.drawable.timeline_pop_flower_null);
		} else {
			flowerImageButton
					.setBackgroundResource(R.drawable.timeline_pop_flower);
		}
		TipsUtils.showFlowerCountView(flowerCount, flowerCountTextView);
	}
}
