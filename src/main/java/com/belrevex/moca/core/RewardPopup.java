/*
 * Shows a full-screen reward popup over an Activity with a FlakeView animation and an info text,
 * keeping one popup in a static field. show dismisses any current popup and then builds a new one
 * in createRewardPopup. That method inflates the layout, starts the flakes, displays the window
 * and arranges teardown: the animation clears after two seconds when autoRemove is set, the popup
 * closes after three seconds when info is empty, and the OK button clears the animation and
 * dismisses the popup.
 */
package com.belrevex.moca.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.widget.flake.FlakeView;

public class RewardPopup {

	static PopupWindow popupWindow = null;
	
	public static void show(Activity activity, View parent, String info, boolean autoRemove) {
		dismiss();
		popupWindow = createRewardPopup(activity, parent, info, autoRemove);
	}

	public static void dismiss() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * 创建签到领取的popupWindow
	 * @param activity
	 * @param parent
	 * @param info
	 * @param autoRemove
	 * @return
	 */
	private static PopupWindow createRewardPopup(final Activity activity, View parent, String info, boolean autoRemove) {

		final FlakeView flakeView = new FlakeView(activity);

		View view = activity.getLayoutInflater().inflate(R.layout.view_login_reward, null);
		TextView infoTextView = (TextView) view.findViewById(R.id.infoTextView);
		infoTextView.setText(info);
		final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
		final LinearLayout win_dialog=(LinearLayout)view.findViewById(R.id.win_dialog);
		container.addView(flakeView);
		// Replaces the Activity window's background with black; nothing in this class restores it
		// after the popup closes.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		flakeView.addFlakes(12);
		flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
		// The static field is assigned here, and show() assigns the same object again. The click
		// listener reads this field when it runs, not when it is created.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.half_color));
		popupWindow.setBackgroundDrawable(dw);// 设置背景色
		popupWindow.setOutsideTouchable(true);// 设置是否允许在外点击使其消失
		popupWindow.setFocusable(true);// 获取焦点
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		//如果没有信息描述，3秒后消失
		if(StringUtil.isEmpty(info)){
			win_dialog.setVisibility(View.GONE);
			// Captures the window now, so the delayed call dismisses this popup even if a later
			// show has replaced the static field.
			final PopupWindow shownPopup = popupWindow;
			DateUtil.delayExecute(new DateUtil.DelayCallback() {
				@Override
				public void HandlerDelayExecute() {
					container.removeAllViews();
					shownPopup.dismiss();
				}
			}, 3*1000);
		}else{
			win_dialog.setVisibility(View.VISIBLE);
		}
		
		// The two-second wait runs on a new thread so it doesn't block the UI thread, and the view
		// removal is posted back through runOnUiThread because views may only be changed on the UI
		// thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000 * 2);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							container.removeAllViews();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		// The thread is built on every call but started only when autoRemove is true; otherwise
		// the flakes stay until the OK button or the empty-info timer clears the container.
		if (autoRemove) {
			thread.start();
		}
		view.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != container) {
					container.removeAllViews();
				}
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}
}
