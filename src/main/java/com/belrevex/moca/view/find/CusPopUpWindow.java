/*
 * A PopupWindow built from a layout resource with a given size, a background (transparent when
 * none is passed), a focusable window and an animation. The constructor hands the inflated view to
 * a ViewAddListener at its end so the caller can find and set up child views. showGravity then
 * places the window centered, at the top or at the bottom.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class CusPopUpWindow extends PopupWindow {
	View view;
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 构造PopUp窗体方法
	 * @param context 上下文
	 * @param layoutResID 布局ID
	 * @param width 设置宽度
	 * @param height 设置高度
	 * @param anim 设置窗体动画
	 * @param drawable 设置窗体背景（为空时透明）
	 * @param dia 视图加载后的回调
	 */
	public CusPopUpWindow(Context context, int layoutResID, int width,
			int height, int anim, Drawable drawable, ViewAddListener dia) {
		view = LayoutInflater.from(context).inflate(layoutResID, null);
		setContentView(view);
		
		this.setOutsideTouchable(false);
		// 这里给它加一个透明背景色
		ColorDrawable dw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		// A null drawable is replaced by a fully transparent ColorDrawable, so the window always
		// has a background drawable.
		if(drawable==null){
			this.setBackgroundDrawable(dw);
		}else{
			this.setBackgroundDrawable(drawable);
		}
		
		// 设置显示窗体宽高
		this.setWidth(width);
		this.setHeight(height);

		// 设置焦点在PopUp窗体
		this.setFocusable(true);

		// 设置窗体显示和消失动画
		if (anim == 0) {
			this.setAnimationStyle(android.R.style.Animation_Toast);
		} else {
			this.setAnimationStyle(anim);
		}

		// Called last, after size and background are set; a null listener throws here because it
		// is dereferenced without a check.
		dia.viewFindByIdListener(view);
	}
	
	/**
	 * 窗体视图加载后的回调，用于查找子控件
	 */
	public interface ViewAddListener {
		/**
		 * @param view 加载出的窗体视图
		 */
		public void viewFindByIdListener(View view);
	}

	/**
	* 显示窗体
	* @param gravity 传入位置（0，1，2）0：居中；1：上；2：下
	 */
	public void showGravity(int gravity) {
		// Values other than 0, 1 and 2 show nothing, and every branch uses the popup's own content
		// view as the parent with no offset.
		if (gravity == 0) {
			showAtLocation(view, Gravity.CENTER, 0, 0);
		}else if (gravity == 1) {
			showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		}else if(gravity == 2){
			showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
}
