/*
 * Wraps a popup offering two actions, sending a flower or saying hi, and reports the chosen one to
 * a callback as a target type. The constructor inflates the layout and wires both buttons.
 * showAsDropDown then sets the callback and the flower count and places the popup relative to the
 * given view. A click on either button calls the callback, if set, and then closes the popup.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.DensityUtil;

public class SayHiPopupView {

	public interface ISayHiOnClick {
		void onSayHiButtonClick(int targetType);
	}

	private View mView;
	private PopupWindow popupWindow;
	private RelativeLayout sendFlowerLayout;
	private RelativeLayout sayHiLayout;
	private Context context;

	private ImageView flowerImageView;
	private TextView flowerCountTextView;
	
	/**
	 * Replaced on each showAsDropDown call; clicks before the first show reach no callback.
	 */
	private ISayHiOnClick sayHiOnClick;

	public SayHiPopupView(Context context) {

		initPopupView(context);
	}

	public void showAsDropDown(View convertView, ISayHiOnClick sayHiOnClick,int flowerCount) {

		this.sayHiOnClick = sayHiOnClick;
		TipsUtils.showFlowerCountView(flowerCount,flowerCountTextView);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Overrides the MATCH_PARENT width given at construction with the anchor view's current
		// width.
		popupWindow.setWidth(convertView.getWidth());
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Placed from the bottom of the window: x is -(w/2 + w/8) with integer division, so an 800
		// px wide view gives -500, and y puts it 60 dp above the bottom.
		popupWindow.showAtLocation(convertView, Gravity.BOTTOM, -convertView.getWidth()/2 - convertView.getWidth()/8, DensityUtil.dpToPx(context, 60.0F));
	}

	/**
	 * 取消界面显示
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * 初始化popup页面
	 */
	private void initPopupView(Context contex) {

		context = contex;
		mView = LayoutInflater.from(context).inflate(R.layout.sayhi_popwindow, null);
		popupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		initView();
	}

	private void initView() {

		sendFlowerLayout = (RelativeLayout) mView.findViewById(R.id.sendFlowerLayout);
		sayHiLayout = (RelativeLayout) mView.findViewById(R.id.sayHiLayout);
		flowerImageView = (ImageView)mView.findViewById(R.id.flowerImage);
		flowerCountTextView = (TextView)mView.findViewById(R.id.flowerCountText);

		
		// button click
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 32表示送花，33表示打招呼
				int targetType = 0;
				// Only the two layouts get this listener, so anything other than the flower layout
				// is the say-hi layout.
				if (v == sendFlowerLayout) {
					targetType = 32;
				} else {
					targetType = 33;
				}
				if(sayHiOnClick!=null){
					sayHiOnClick.onSayHiButtonClick(targetType);
				}
				// Closes the popup after every click, whether or not a callback was set.
				dismiss();
			}
		};
		sendFlowerLayout.setOnClickListener(onClickListener);
		sayHiLayout.setOnClickListener(onClickListener);
	}

}
