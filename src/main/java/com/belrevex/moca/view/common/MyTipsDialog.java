/*
 * Builds a modal prompt from one layout, with a title, a message, an ok button and an optional
 * cancel button, and offers static helpers for the app's recurring prompts. Each helper creates a
 * dialog with the my_tips_dialog style and fills it through one of the instance show methods. It
 * then wires ok to start a screen, run a caller callback, or just dismiss. Both constructors run
 * initView before any show method can write to the views it looks up. Cancel dismisses by default,
 * and only the six-argument show replaces that handler.
 */
package com.belrevex.moca.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.account.LoginMainActivity;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.BuyFlowersActivity;
import com.belrevex.moca.view.setting.PushToggleActivity;
import com.belrevex.moca.view.setting.VideoSplashActivity;
import com.belrevex.moca.view.setting.profile.ProfileActivity;

/**
 * 提示对话框
 * 
 */

public class MyTipsDialog extends Dialog {
	private TextView titleTextView;

	private TextView infoTextView;

	private Button okButton;
	private Button cancelButton;

	private Context context;
	/**
	 * Static, so setlistener on any instance replaces the one listener shared by every dialog, and
	 * the reference outlives the dialog that set it.
	 */
	private static DeletGroupNoticeListener listener;

	public MyTipsDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * Every static helper below uses this constructor with R.style.my_tips_dialog.
	 */
	public MyTipsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	/**
	 * The lookups must follow setContentView, and every show method depends on these four fields
	 * being set.
	 */
	private void initView() {
		this.setContentView(R.layout.my_tips_dialog);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		infoTextView = (TextView) findViewById(R.id.infoTextView);
		okButton = (Button) findViewById(R.id.okButton);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		// Default cancel behaviour is to close the dialog. Helpers using the five- or
		// four-argument show keep it, while the six-argument show overwrites it.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Touches outside do nothing, so only the buttons and the back key close the dialog. The
		// listener overloads of the login and flower helpers rely on this so that closeAc runs on
		// every exit.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The ok listener replaces any earlier one and does not dismiss by itself, so the passed
	 * listener must call dismiss if the dialog should close. An empty title or empty cancel text
	 * hides that view.
	 */
	public void show(String title, String info, String okButtonText,
			String cancelButtonText, View.OnClickListener onOkclickListener) {
		// No method in this class makes a hidden view visible again, so reusing one instance with
		// a title after an empty one keeps the title hidden.
		if (StringUtil.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(cancelButtonText)) {
			cancelButton.setVisibility(View.GONE);
		}
		titleTextView.setText(title);
		infoTextView.setText(info);
		okButton.setText(okButtonText);
		cancelButton.setText(cancelButtonText);
		okButton.setOnClickListener(onOkclickListener);
		show();
	}
	
	/**
	 * Same as the five-argument show, but the cancel listener replaces the default dismiss from
	 * initView, so onCancelclickListener must dismiss the dialog itself.
	 */
	public void show(String title, String info, String okButtonText,
			String cancelButtonText, View.OnClickListener onOkclickListener,View.OnClickListener onCancelclickListener) {
		if (StringUtil.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(cancelButtonText)) {
			cancelButton.setVisibility(View.GONE);
		}
		titleTextView.setText(title);
		infoTextView.setText(info);
		okButton.setText(okButtonText);
		cancelButton.setText(cancelButtonText);
		okButton.setOnClickListener(onOkclickListener);
		cancelButton.setOnClickListener(onCancelclickListener);
		show();
	}

	/**
	 * Builds the message as info, then name, then the fixed two-character suffix 吗？, with only
	 * name drawn in black. info must be non-null, because its length is read for the span start.
	 */
	public void showGroup(String name, String title, String info,
			String okButtonText, String cancelButtonText,
			View.OnClickListener onOkclickListener) {
		if (StringUtil.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(cancelButtonText)) {
			cancelButton.setVisibility(View.GONE);
		}
		titleTextView.setText(title);

		SpannableString sp = new SpannableString(info + name + "吗？");
		// The span runs from the end of info to two characters before the end, which is exactly
		// name. Example: info 删除 (2 chars) and name AB give the text 删除AB吗？ of length 6, and the
		// span [2, 4) covers AB.
		sp.setSpan(new ForegroundColorSpan(Color.BLACK), info.length(),
				sp.length() - 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 部分字体颜色
		infoTextView.setText(sp);
		okButton.setText(okButtonText);
		cancelButton.setText(cancelButtonText);
		okButton.setOnClickListener(onOkclickListener);
		show();
	}
	
	/**
	 * Like the five-argument show, but enlarges the message so that a phone number stands out.
	 */
	public void showPhone(String title, String info, String okButtonText,
			String cancelButtonText, View.OnClickListener onOkclickListener) {
		if (StringUtil.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(cancelButtonText)) {
			cancelButton.setVisibility(View.GONE);
		}
		titleTextView.setText(title);
		// TextView.setTextSize(float) takes scaled pixels, so this is 25sp, and the size stays in
		// effect for later calls on the same instance.
		infoTextView.setTextSize(25);
		infoTextView.setText(info);
		okButton.setText(okButtonText);
		cancelButton.setText(cancelButtonText);
		okButton.setOnClickListener(onOkclickListener);
		show();
	}

	public void show(String title, String info, String okButtonText,
			View.OnClickListener onOkclickListener) {
		if (StringUtil.isEmpty(title)) {
			titleTextView.setVisibility(View.GONE);
		}
		titleTextView.setText(title);
		infoTextView.setText(info);
		okButton.setText(okButtonText);
		// This variant always hides the cancel button, whatever state the dialog had before.
		cancelButton.setVisibility(View.GONE);
		okButton.setOnClickListener(onOkclickListener);
		show();
	}
	
	/**
	 * On ok, records ClickComeAcross in MainActivity's static SPerformClick before opening
	 * LoginMainActivity, while cancel just dismisses. The cancel text has a leading space but is
	 * not empty, so the button shows.
	 */
	public static MyTipsDialog showLoginTipsDialog(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "您当前还未登录", "登录", " 取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickComeAcross;
				Intent intent = new Intent();
				intent.setClass(context, LoginMainActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * closeAc runs on every way out: ok, cancel, and the back key.
	 */
	public static MyTipsDialog showLoginTipsDialog(final Context context,final CloseDialogActivityListener listener) {
		// Ok and cancel both call dismiss before closeAc, so the callback runs after the dialog
		// has been closed.
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "您当前还未登录", "登录", " 取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MainActivity.SPerformClick = MainActivity.PERFORMCLICK.ClickComeAcross;
				Intent intent = new Intent();
				intent.setClass(context, LoginMainActivity.class);
				context.startActivity(intent);
				dialog.dismiss();
				listener.closeAc();
			}
		},new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.closeAc();
			}
		});
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A back press sends a down and an up event, both with repeat count 0. closeAc
				// runs on the up event only, and both events are consumed, which keeps the dialog
				// from cancelling itself. Other keys return false, so their default handling
				// continues.
				if (  keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						listener.closeAc();
					}
					return true;
	            }else{
	            	return false;
	            }
			}
		});
		return dialog;
	}
	

	/**
	 * Returns the dialog, already shown, with a single 确定 button that only dismisses.
	 */
	public static MyTipsDialog showTipsDialog(Context context, String tipsInfo) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", tipsInfo, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Ok opens the system location settings through Settings.ACTION_LOCATION_SOURCE_SETTINGS and
	 * then dismisses, while cancel keeps its default dismiss.
	 */
	public static MyTipsDialog showGpsTipsDialog(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "定位服务没开启\n请到设置中开启", "去开启", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 转到手机设置界面，用户设置GPS
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Unlike the listener overload, neither button calls back to the caller. Ok opens the purchase
	 * screen and cancel only dismisses.
	 */
	public static MyTipsDialog showFlowertipsDialog(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "您的鲜花数量不足，是否购买？", "去购买", "不，谢谢",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, BuyFlowersActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
		return dialog;
	}
	
	/**
	 * Mirrors the listener overload of showLoginTipsDialog: ok opens BuyFlowersActivity, and ok,
	 * cancel and the back key each call closeAc, with ok and cancel dismissing first.
	 */
	public static MyTipsDialog showFlowertipsDialog(final Context context,final CloseDialogActivityListener listener) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "您的鲜花数量不足，是否购买？", "去购买", "不，谢谢",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, BuyFlowersActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
						listener.closeAc();
					}
				},new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						listener.closeAc();
					}
				});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Same key handling as the login variant: closeAc fires on the back up event, and
				// the first back events are consumed.
				if (  keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						listener.closeAc();
					}
					return true;
	            }else{
	                return false;
	            }
			}
		});
		return dialog;
	}
	

	/**
	 * The empty title hides the title view. The second button is labelled 确定 but is the cancel
	 * button, so it only dismisses. Nothing is returned, so callers cannot close this dialog
	 * themselves.
	 */
	public static void showAlbumtipsDialog(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("", "您至少要上传4张照片才能看Ta的照片墙", "去上传", "确定",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ProfileActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
	}

	public static void showVideoAuthTipsDialog(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "视频认证通过后才可以发布哦", "去认证", "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, VideoSplashActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Differs from showVideoAuthTipsDialog only in its message, and ok opens VideoSplashActivity
	 * in the same way.
	 */
	public static void showVideoExchangeTipsDialog(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "视频认证通过后才可以兑换", "去认证", "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, VideoSplashActivity.class);
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
	}

	/**
	 * Informational only, with one button that dismisses and no callback.
	 */
	public static void showChatTipsDialog(Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "只有互相关注才能聊天", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public static void showGroupChatTipsDialog(Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "只有加入该群组的人才可以聊天", "确定",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	public static void showGroupCreateDialog(Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "现在只支持创建一个群组", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public static void showContentDialog(Context context, String content) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", content, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * dailyNumber is shown as the large message for confirmation. Ok runs sure() before
	 * dismissing, so the callback runs while the dialog is still showing, and cancel never calls
	 * back.
	 */
	public static void showTelephoneTipsDialog(Context context, String dailyNumber, final TelephoneClick telephoneClick) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.showPhone("请确认手机号码", dailyNumber, "确认", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				telephoneClick.sure();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Ok callback for showTelephoneTipsDialog.
	 */
	public interface TelephoneClick {
		public void sure();
	}

	/**
	 * Ok callback for showGroupOpration.
	 */
	public interface GroupOpration {
		public void sure();
	}

	/**
	 * name comes first, and content becomes the message prefix before name (see showGroup for the
	 * colouring). Ok calls sure() and then dismisses.
	 */
	public static void showGroupOpration(String name, Context context, String title,String content, final GroupOpration opration) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.showGroup(name, title,content, "确认", "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				opration.sure();
				dialog.dismiss();
			}
		});
	}

	public static void showGangGingTipsDialog(Context context, String str) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", str, "知道了", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public static void showGroupValidateDialog(Context context, String content) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", content, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Ok dismisses first and then calls onCountClose. The back key cancels the dialog without the
	 * callback, because no key listener is set here.
	 */
	public static void showCloseCountTipsDialog(Context context, String str,final CountCloseTips mCountCloseTips) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", str, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mCountCloseTips.onCountClose();
			}
		});
	}

	public interface CountCloseTips {
		public void onCountClose();
	}
	
	public static void showUnFav(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("提示", "加入的群组不能取消关注", "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The empty title hides the title view. Ok closes the dialog and then opens PushToggleActivity
	 * tagged with an action string, while cancel only closes.
	 */
	public static void showOpenMessageToggle(final Context context) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("", "开启群组消息通知需要先开启总的消息通知开关,是否去开启？", "去开启", "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(context, PushToggleActivity.class);
						intent.setAction("MESSAGE_REQUEST_NOTIFY");
						context.startActivity(intent);
					}

				});
	}
	
	
	public void setlistener(DeletGroupNoticeListener listener) {
		MyTipsDialog.listener = listener;
	}

	public interface DeletGroupNoticeListener {
		public void isSure(boolean flag);
	}

	/**
	 * groupId goes to GroupProfileActivity under the key GROUP_UID, and 知道了 is the cancel button,
	 * so it only dismisses.
	 */
	public static void showJoinGroupDialog(final Context context, final String groupId) {
		final MyTipsDialog dialog = new MyTipsDialog(context,
				R.style.my_tips_dialog);
		dialog.show("", "此活动仅限群组内成员参加,报名请先加群组", "查看群组", "知道了", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GroupProfileActivity.class);
				intent.putExtra("GROUP_UID", groupId);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Ok runs sure() and then dismisses. Cancel, whose text has a leading space and so still
	 * shows, only dismisses.
	 */
	public static void showRelationFavDialog(Context context,String content,final OprationDialogSureListener sureListener) {
		final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
		dialog.show("提示", content, "确定", " 取消",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sureListener.sure();
				dialog.dismiss();
			}
		});
	}
	
	public interface OprationDialogSureListener{
		public void sure();
	}

	/**
	 * Called by the listener overloads of showLoginTipsDialog and showFlowertipsDialog on each
	 * exit path.
	 */
	public interface CloseDialogActivityListener{
		public void closeAc();
	}
}
