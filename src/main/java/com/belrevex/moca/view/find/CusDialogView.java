/*
 * A reusable dialog whose content view is inflated from a layout when it is built and whose window
 * position, gravity and animation are applied in onCreate. Static helpers build an instance, let a
 * DialogListener or inline code fill its child views, and then call show(). Most helpers store the
 * newest dialog in the shared field mCusDialogView, so cusDialogDismiss closes only the most
 * recent one. The lucky-flower dialog uses a separate field, so it can be open at the same time as
 * the shared one. Setters such as setPos must run before show(), because onCreate reads the fields
 * only once.
 */
package com.belrevex.moca.view.find;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ScreenUtil;
import com.belrevex.moca.util.StringUtil;

public class CusDialogView extends Dialog {
	/**
	 * Holds the most recent dialog built by showDialog, showMWDialog, showCommonDialog or
	 * showMessageSureDialogView; each call replaces the reference without closing the previous
	 * dialog.
	 */
	public static CusDialogView mCusDialogView;
	/**
	 * Kept apart from mCusDialogView so the lucky-flower dialog can close its previous copy on its
	 * own.
	 */
	static CusDialogView mCusDVLucky;
	private View mView;
	private int mAnim;
	/**
	 * Read only in onCreate, so changes made after the first show() have no effect on the window.
	 */
	private int mPos = Gravity.TOP;
	/**
	 * A position is applied only when both values are non-zero; for example, (0, 350) leaves the
	 * window at its gravity-based place.
	 */
	private int xLocation, yLocation;

	public CusDialogView(Context context, int theme, int layoutResID) {
		super(context, theme);
		initView(context, layoutResID);
	}

	public CusDialogView(Context context, int theme, int layoutResID, int anim) {
		super(context, theme);
		initView(context, layoutResID);
		// Assigned after initView, which resets mAnim to the system dialog animation; the value is
		// stored as given, so an anim of 0 replaces that default.
		mAnim = anim;
	}

	public CusDialogView(Context context, int theme, int layoutResID, int anim,
			int x, int y) {
		super(context, theme);
		initView(context, layoutResID);
		// Here 0 keeps the default animation from initView, unlike the four-argument constructor.
		if (anim != 0) {
			mAnim = anim;
		}
		xLocation = x;
		yLocation = y;
	}

	private void initView(Context context, int layoutResID) {
		mAnim = android.R.style.Animation_Dialog;
		// The view is inflated without a parent, so getView is usable for findViewById and
		// measure() before the dialog is shown.
		mView = LayoutInflater.from(context).inflate(layoutResID, null);
	}

	public CusDialogView(Context context, int layoutResID) {
		super(context, R.style.activity_dialog);
		initView(context, layoutResID);
	}

	public void setPos(int pos) {
		mPos = pos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mView);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Applies the gravity set by setPos; the helpers call setPos(Gravity.CENTER) before
		// show(), otherwise the dialog sits at the top.
		wl.gravity = mPos;

		if (xLocation != 0 && yLocation != 0) {
			// 设置显示位置
			wl.x = xLocation;
			wl.y = yLocation;
		}
		// Only the width is forced to wrap its content; the height keeps whatever the theme gives
		// it.
		wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示动画
		window.setWindowAnimations(mAnim);
		window.setAttributes(wl);

	}

	public View getView() {
		return mView;
	}

	/**
	 * 设置下拉框位置
	 * @param y 纵坐标
	 */
	public void setLocationY(int y){
		// Changes the window attributes directly, so unlike the constructor coordinates this also
		// works on a dialog that is already showing.
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.y = y;
		window.setAttributes(wl);
	}
	
	
	/**
	 * 显示自定义Dialog窗体
	 * @param context
	 * @param v
	 * @param dia
	 */
	public static void showDialog(Context context, View v, DialogListener dia) {
		int[] location = new int[2];
		// The screen coordinates of the anchor view become the dialog's position, so the popup
		// opens at the anchor's top-left corner.
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];

		// 实例单例窗体，用来取得弹出窗体高度
		mCusDialogView = new CusDialogView(context,
				R.style.activity_dialog,
				R.layout.recommend_popup_window, 0, x, y);

		View vTest = mCusDialogView.getView();
		// measure(0, 0) passes UNSPECIFIED for both axes, giving the layout's natural height
		// before any window exists.
		vTest.measure(0, 0); // 只有这样才能得到view的高度

		// 取得屏幕高度，用来做判断
		int chginX, chginY;
		chginX = x;
		chginY = y;
		int screenHigh = ScreenUtil.getScreenHeight(context);
		// 如果弹出窗体Y座标超过屏幕实际高度，则改变显示窗体位置
		if (screenHigh < (chginY + vTest.getMeasuredHeight())) {

			chginY = (chginY - vTest.getMeasuredHeight() - 100);

			// 既然改变显示窗体位置，那么单例中的位置参数也跟着变了
			mCusDialogView = new CusDialogView(context,
					R.style.activity_dialog,
					R.layout.recommend_popup_window, 0, chginX, chginY);
		}

		// The listener runs before show(), so it can still change the view and call setPos.
		dia.addDialogListener(mCusDialogView);
		mCusDialogView.show();
	}
	/**
	 * 显示我的找啊全部选项弹出框
	 * @param context
	 * @param v
	 * @param dia
	 */
	public static void showMWDialog(Context context, View v, DialogListener dia) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int x = location[0];
		// Moves the popup 5dp lower than the anchor's top edge, converted to pixels for the
		// current density.
		int y = location[1]+DensityUtil.dip2px(context, 5);

		mCusDialogView = new CusDialogView(context,
				R.style.activity_dialog,
				R.layout.discovery_sex_filter_mine, 0, x, y);
	
		dia.addDialogListener(mCusDialogView);
		mCusDialogView.show();
	}
	
	/**
	 * Callback that receives the built dialog so the caller can fill its view before it is shown,
	 * or act on it when a button is pressed.
	 */
	public interface DialogListener {
		public void addDialogListener(CusDialogView dia);
	}

	public static void showCommonDialog(Context context, int layout,
			DialogListener dia) {

		mCusDialogView = new CusDialogView(context,
				R.style.activity_dialog, layout, 0);
		dia.addDialogListener(mCusDialogView);
		mCusDialogView.show();
	}

	public static void cusDialogDismiss() {
		// Only the dialog currently stored in the shared field is closed; older instances stay
		// open.
		if (mCusDialogView != null) {
			mCusDialogView.dismiss();
		}
	}

	public static void showMessageShowDialogView(Context context,
			final String content) {
		// Empty content shows nothing; no dialog is built in that case.
		if (StringUtil.isNotEmpty(content)) {
			showCommonDialog(context, R.layout.dialog_application,
					new CusDialogView.DialogListener() {
						@Override
						public void addDialogListener(CusDialogView dia) {
							dia.setPos(Gravity.CENTER);

							View view = dia.getView();
							TextView title = (TextView) view
									.findViewById(R.id.text_title);
							TextView message = (TextView) view
									.findViewById(R.id.text_content);
							Button button = (Button) view
									.findViewById(R.id.button_confirm);

							// The title view is hidden because this overload has no title.
							title.setVisibility(View.GONE);
							message.setText(content);
							message.setTextSize(13f);

							button.setText("知道了");
							button.setTextSize(15f);

							button.setOnClickListener(new View.OnClickListener() {
								// 关闭弹出框
								@Override
								public void onClick(View arg0) {
									// Closes whatever dialog mCusDialogView holds at click time,
									// which is this one unless another helper has run since.
									cusDialogDismiss();
								}
							});
						}
					});
		}
	}

	public static void showMessageShowDialogView(Context context,
			final String title, final String content) {
		if (StringUtil.isNotEmpty(content)) {

			showCommonDialog(context, R.layout.dialog_application,
					new CusDialogView.DialogListener() {
						@Override
						public void addDialogListener(CusDialogView dia) {
							dia.setPos(Gravity.CENTER);

							View view = dia.getView();
							TextView titleV = (TextView) view
									.findViewById(R.id.text_title);
							TextView message = (TextView) view
									.findViewById(R.id.text_content);
							Button button = (Button) view
									.findViewById(R.id.button_confirm);

							// The title view is made visible again because the same layout is
							// hidden by the content-only overload.
							titleV.setVisibility(View.VISIBLE);
							titleV.setText(title);
							message.setText(content);
							message.setTextSize(13f);

							button.setText("知道了");
							button.setTextSize(15f);

							button.setOnClickListener(new View.OnClickListener() {
								// 关闭弹出框
								@Override
								public void onClick(View arg0) {
									cusDialogDismiss();
								}
							});
						}
					});
		}
	}

	/**
	 * 显示拥有确定取消按钮的视图
	 * @param context
	 * @param content
	 * @param mDialogListener
	 */
	public static void showMessageSureDialogView(Context context,
			final String content, final DialogListener mDialogListener) {
		if (StringUtil.isNotEmpty(content)) {

			// The view is filled directly rather than through a listener; the listener is kept for
			// the confirm button instead.
			mCusDialogView = new CusDialogView(context,
					R.style.activity_dialog, R.layout.dialog_application, 0);
			mCusDialogView.setPos(Gravity.CENTER);

			View view = mCusDialogView.getView();
			TextView title = (TextView) view.findViewById(R.id.text_title);
			TextView message = (TextView) view.findViewById(R.id.text_content);
			TextView btn_sure = (TextView) view.findViewById(R.id.button_sure);
			TextView btn_cancel = (TextView) view
					.findViewById(R.id.button_cancel);
			Button button = (Button) view.findViewById(R.id.button_confirm);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.layout_dia_op);
			title.setVisibility(View.GONE);
			message.setText(content);
			message.setTextSize(13f);
			// Shows the two-button row used by this dialog.
			ll.setVisibility(View.VISIBLE);

			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The confirm button only passes the dialog to the caller and does not close
					// it, so the listener must dismiss it.
					mDialogListener.addDialogListener(mCusDialogView);
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cusDialogDismiss();
				}
			});

			mCusDialogView.show();

		}
	}

	/**
	 * 查看幸运花的弹出框
	 * @param context
	 * @param content
	 * @param mDialogListener
	 */
	public static void showLuckyFlowerDialogView(Context context,
			final String content, final DialogListener mDialogListener) {
		// Any earlier lucky-flower dialog is closed first, even when the new content turns out to
		// be empty.
		if (mCusDVLucky != null) {
			mCusDVLucky.dismiss();
			mCusDVLucky = null;
		}
		if (StringUtil.isNotEmpty(content)) {
			mCusDVLucky = new CusDialogView(context,
					R.style.activity_dialog, R.layout.dialog_application, 0);
			mCusDVLucky.setPos(Gravity.CENTER);

			View view = mCusDVLucky.getView();
			TextView title = (TextView) view.findViewById(R.id.text_title);
			TextView message = (TextView) view.findViewById(R.id.text_content);
			TextView btn_sure = (TextView) view.findViewById(R.id.button_sure);
			TextView btn_cancel = (TextView) view
					.findViewById(R.id.button_cancel);
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.layout_dia_op);
			title.setVisibility(View.GONE);
			message.setText(content);
			message.setTextSize(13f);
			ll.setVisibility(View.VISIBLE);

			btn_sure.setText("去看看");
			btn_cancel.setText("知道了");

			// Overrides the 13f set just above, so this message ends up at 16.
			message.setTextSize(16f);

			btn_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener runs before dismiss, so it still gets the open dialog to read
					// from.
					mDialogListener.addDialogListener(mCusDVLucky);
					mCusDVLucky.dismiss();
				}
			});

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCusDVLucky.dismiss();
				}
			});

			mCusDVLucky.show();
		}
	}
}
