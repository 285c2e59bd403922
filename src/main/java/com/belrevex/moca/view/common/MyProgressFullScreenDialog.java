/*
 * Shows a loading dialog with an animated image, a message and a back button, sized to fill the
 * screen below the status bar. show builds the dialog the same way as MyProgressDialog, then
 * setParams sizes the window from the activity's display metrics and visible frame before the
 * dialog is shown.
 */
package com.belrevex.moca.view.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;

public class MyProgressFullScreenDialog {

  public static Dialog show(Context context, String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener,
      View.OnClickListener backViewOnClickListener) {
    Dialog dialog = new Dialog(context, R.style.loading_full_screen_dialog);
    dialog.setCancelable(cancelable);
    dialog.setCanceledOnTouchOutside(false);
    if (null != onCancelListener) {
      dialog.setOnCancelListener(onCancelListener);
    }
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(R.layout.loading_full_screen_dialog, null);
    ImageButton backView = (ImageButton) v.findViewById(R.id.title_bar_leftImageButton);
    // Nothing here dismisses the dialog on this click; that is left to the caller's listener.
    backView.setOnClickListener(backViewOnClickListener);
    ImageView loadingIamgeView = (ImageView) v.findViewById(R.id.progressImageview);
    // 获取ImageView上的动画
    AnimationDrawable animationDrawable = (AnimationDrawable) loadingIamgeView.getDrawable();
    // 开始播放动画
    animationDrawable.start();
    TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
    tipTextView.setText(message);
    dialog.setContentView(v);

    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    // The context must be an Activity, or this cast throws; the window's attributes object is
    // changed in place before show() is called.
    setParams((Activity) context, params);
    dialog.show();
    return dialog;
  }

  private static void setParams(Activity activity, ViewGroup.LayoutParams attributes) {
    //获取屏高和屏宽
    DisplayMetrics metric = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
    int screenHeight = metric.heightPixels;
    int screenWidth = metric.widthPixels;
    //获取程序区域高度
    Rect rect = new Rect(); 
    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    //设置宽高 全屏宽，高去除状态栏的高度
    attributes.height = screenHeight - rect.top ;
    attributes.width = screenWidth;
  }

}
