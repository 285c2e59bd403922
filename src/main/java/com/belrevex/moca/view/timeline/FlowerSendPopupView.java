/*
 * Wraps a FlowerSendViewDimBg in a full-screen PopupWindow and passes on its events. The view
 * reports choices to this object through IFlowerSendPopViewCallback, and sendFlowers forwards them
 * to the caller's IFlowerSendCallback. Closing is announced with the ACTION_SEND_FLOWER_CLOSE
 * broadcast, both from the window's dismiss listener and from a tap on the blank area. A
 * blank-area tap also runs the optional ResetSendFlowerParam hook first.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg.FlowerType;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg.IFlowerSendCallback;
import com.belrevex.moca.view.chatedit.FlowerSendViewDimBg.IFlowerSendPopViewCallback;

/**
 * 送花界面
 * 
 * */
public class FlowerSendPopupView implements IFlowerSendPopViewCallback
{

	private PopupWindow popupWindow;

	private FlowerSendViewDimBg flowerSendView;

	private IFlowerSendCallback flowerSendCallback;
	
	private Context context;
	
	private FlowerType mFlowerType;
	
	private ResetSendFlowerParam resetSendFlowerParam;
	
	public void setResetSendFlowerParam(ResetSendFlowerParam resetSendFlowerParam) {
		this.resetSendFlowerParam = resetSendFlowerParam;
	}

	public FlowerSendPopupView(Context context, IFlowerSendCallback flowerSendCallback) {
		initFlowerSendPopupView(context);
		// The callback is assigned after the view is built; until then the null check in
		// sendFlowers drops any events.
		this.flowerSendCallback = flowerSendCallback;
	}
	
	public FlowerSendPopupView(Context context, IFlowerSendCallback flowerSendCallback,FlowerType mFlowerType) {
		// This must be set before initFlowerSendPopupView, which builds the view with it; the
		// other constructor leaves it null.
		this.mFlowerType = mFlowerType;
		initFlowerSendPopupView(context);
		this.flowerSendCallback = flowerSendCallback;
	}
	
	public void setGoneLuckyFlower(){
		if(flowerSendView != null) flowerSendView.setGoneLuckyFlower();
	}

	public FlowerSendViewDimBg getFlowerSendView() {
		return flowerSendView;
	}

	/**
	 * Despite its name, this shows the popup at the bottom of the anchor's window rather than
	 * under the anchor. The touch and focus flags are set after showing, so update() is called to
	 * apply them.
	 */
	public void showAsDropDown(View anchor) {
		
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
	}
	
	public void dismiss() {
		this.popupWindow.dismiss();
	}

	private void initFlowerSendPopupView(final Context context) {
		this.context = context;
		flowerSendView = new FlowerSendViewDimBg(context,mFlowerType);
		flowerSendView.setFlowerSendCallback(this);
		// Full-screen size lets the dimmed view cover the whole window.
		popupWindow = new PopupWindow(flowerSendView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// A fully transparent background, so only the view's own dimming is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				Intent intent = new Intent();
				intent.setAction("com.belrevex.moca.ACTION_SEND_FLOWER_CLOSE");
				context.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void sendFlowers(FlowerType flowerType, int count) {
		if(flowerSendCallback != null){
			flowerSendCallback.sendFlowers(flowerType, count);
		}
	}

	@Override
	public void onClickBlank()
	{
		// The reset hook runs before the close broadcast and dismissal.
		if(resetSendFlowerParam != null){
			resetSendFlowerParam.resetSendFlowerParam();
		}
		LogUtil.error(getClass(), "clean send flower popupWindow");
		Intent intent = new Intent();
		intent.setAction("com.belrevex.moca.ACTION_SEND_FLOWER_CLOSE");
		context.sendBroadcast(intent);
		dismiss();
	}
	/**
	 * 送花
	 * */
	public interface ResetSendFlowerParam{
		void resetSendFlowerParam();
	}
	
}
