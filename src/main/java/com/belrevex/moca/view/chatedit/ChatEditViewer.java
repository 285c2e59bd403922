/*
 * Builds a chat input bar that lets a user type text, pick emoji, attach media, hold to record
 * voice and send flowers, and passes each result to listeners set by the host. Taps on its buttons
 * open and close the emoji and attachment panels and the soft keyboard; the text field, the panels
 * and the keyboard are kept so that only one is in use at a time. Text, media, flowers and
 * layout-height changes go out through ITextEditCallBack, and the recording UI is driven through
 * IAudioRecordCallBack. Attachment actions start activities for result on the hosting context, so
 * that context must be an Activity. The isGroup flag switches the flower popup mode and turns on
 * the VIP check before attachments.
 */
package com.belrevex.moca.view.chatedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.util.media.AudioPlayer;
import com.belrevex.moca.util.media.MediaFileUtil;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.group.PickLocationActivity;
import com.belrevex.moca.view.setting.TipsUtils;
import com.belrevex.moca.view.setting.profile.OtherProfileDialog;
import com.belrevex.moca.view.timeline.FlowerSendPopupView;
import com.belrevex.moca.view.video.VideoRecorderActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The emoji panel, attachment panel and flower popup report back through these interfaces, and
 * this view forwards their events to the host's callbacks.
 */
public class ChatEditViewer extends LinearLayout implements
		AttachFileInputView.IAttachSendCallback,
		FaceInputViewer.IFaceInputCallback, FlowerSendViewDimBg.IFlowerSendCallback ,FlowerSendPopupView.ResetSendFlowerParam{

	private Context context;

	private IAudioRecordCallBack audioRecordCallBack;

	private ITextEditCallBack textEditCallBack;

	private ImageButton keyboardButton;
	private ImageButton voiceButton;

	private ImageButton faceButton;
	private ImageButton moreButton;
	private EditText msgEditText;

	private ImageButton sendButton;

	private FaceInputViewer faceInputViewer;
	private AttachFileInputView attachFileInputView;

	private RelativeLayout voiceLayout;
	private TextView voiceButtonTextview;

	private static int FACECOUNTPERPAGE = 27;

	/**
	 * Screen height in pixels, read once at init; the voice button's drag-to-cancel threshold is
	 * derived from it.
	 */
	private int screenHeight;

	/**
	 * When true, the more button stands in for the send button while the text field is empty, and
	 * the text watcher swaps the two as text is typed or cleared.
	 */
	private boolean isNeedMoreButton;

	/**
	 * Group mode: attachment actions require login and VIP, the flower count is not shown, and the
	 * flower popup uses the lucky-flower type.
	 */
	private boolean isGroup;

	// =============================ShowLuckyFlower===Bengin===================================
	private ImageButton flowerButton;

	private ResetSendFlowerParam resetSendFlowerParam;

	/**
	 * Simple class names of host contexts that get a typed flower popup and a height extra in the
	 * broadcast; other hosts get an untyped popup with the lucky flower hidden.
	 */
	private String[] FILTER_SHOWLUCKY_FLOWER = { "ChattingActivity",
			"PersonageProfileActivity" };

	public boolean isTimeout;// 花是否已否超时
	public int flowerCount;
	private TextView flowerCountTextView;
	private LinearLayout parentLayout;

	/**
	 * A new popup is created on every flower click; setCount writes into the latest one, and it is
	 * null until the first click.
	 */
	FlowerSendPopupView flowerSendPopupView;

	private Animation alphaAnimation;
	private Animation translateAnimation;

	/**
	 * Anchor for the flower popup; when it is null, parentLayout is used instead.
	 */
	private View parentView;// 根据父类来判断确定菊花位置
	/**
	 * Called after the flower popup is shown; when none is set, an error is logged instead.
	 */
	private CloseListener closeListener = null;

	/**
	 * Both constructors run the same init, so instances inflated from XML and instances built in
	 * code get the same wiring.
	 */
	public ChatEditViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initChatEditViewerw(context);
	}

	public ChatEditViewer(Context context) {
		super(context);
		initChatEditViewerw(context);
	}

	/**
	 * Applies at once because initView ran with the default false during construction; after this,
	 * the text watcher keeps the two buttons in step with the text.
	 */
	public void setNeedMoreButton(boolean isNeedMoreButton) {
		this.isNeedMoreButton = isNeedMoreButton;
		if (isNeedMoreButton) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	/**
	 * 
	 * 向外暴露发送文本、语音、位置、图片的消息 ， 由外部监听
	 * 
	 * @param itextEditCallBack
	 */
	public void setTextEditCallBack(ITextEditCallBack itextEditCallBack) {
		this.textEditCallBack = itextEditCallBack;
	}

	/**
	 * 
	 * 向外暴露设置edittext的hint
	 * 
	 * @param hint
	 */
	public void setTextHint(String hint) {
		// The hint is passed through ExpressionUtil so that face codes in it show as images, the
		// same treatment setText gives message text.
		msgEditText.setHint(ExpressionUtil.getExpressionString(context, hint,
				false));
	}

	/**
	 * 
	 * 向外暴露设置edittext的内容
	 * 
	 * @param text
	 */
	public void setText(String text) {
		msgEditText.setText(ExpressionUtil.getExpressionString(context, text,
				false));

	}

	/**
	 * 
	 * 获取发送的button
	 * 
	 * @return
	 */
	public ImageButton getSendView() {
		return sendButton;
	}

	// =============================ShowLuckyFlower===Bengin===================================
	public void setResetSendFlowerParam(
			ResetSendFlowerParam resetSendFlowerParam) {
		this.resetSendFlowerParam = resetSendFlowerParam;
	}

	/**
	 * Unlike hideAll, this also hides the soft keyboard.
	 */
	public void hideAllInput() {
		this.faceInputViewer.setVisibility(GONE);
		this.attachFileInputView.setVisibility(GONE);
		showKeyBoard(false);
	}

	/**
	 * 
	 * 向外暴露隐藏所有列表的方法
	 */
	public void hideAll() {
		this.faceInputViewer.setVisibility(GONE);
		this.attachFileInputView.setVisibility(GONE);
	}

	/**
	 * 
	 * 向外暴露显示表情列表的方法
	 */
	public void showFaceViewDing() {
		this.faceInputViewer.setVisibility(VISIBLE);
	}

	public void closeFaceViewDing() {
		this.faceInputViewer.setVisibility(GONE);
	}

	/**
	 * Focuses the field now and toggles the soft input 500 ms later on a Timer thread; a toggle
	 * shows the keyboard if it is hidden and hides it if it is shown.
	 */
	public void ShowInput() {
		this.msgEditText.requestFocus();

		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	private void showKeyBoard(boolean show) {

		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			inputManager.showSoftInput(msgEditText, InputMethodManager.SHOW_FORCED);
		} else {
			inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Inflates the layout into this view first, because initView's findViewById calls need the
	 * children, and initView must run before initButtonClick, whose listeners use those fields.
	 */
	private void initChatEditViewerw(Context c) {
		this.context = c;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chat_edit_view, this);
		initView();
		initButtonClick();
	}

	private void initView() {
		// =============================ShowLuckyFlower===Bengin===================================
		parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
		flowerCountTextView = (TextView) findViewById(R.id.flowerCountText);
		flowerButton = (ImageButton) findViewById(R.id.flowerButton);
		// =============================ShowLuckyFlower===End===================================
		faceButton = (ImageButton) findViewById(R.id.faceButton);
		msgEditText = (EditText) findViewById(R.id.msgEditText);
		sendButton = (ImageButton) findViewById(R.id.sendButton);
		moreButton = (ImageButton) findViewById(R.id.moreButton);

		voiceButton = (ImageButton) findViewById(R.id.voiceButton);

		keyboardButton = (ImageButton) findViewById(R.id.keyboardButton);

		voiceButtonTextview = (TextView) findViewById(R.id.voiceButtonTextview);
		voiceLayout = (RelativeLayout) findViewById(R.id.voiceLayout);

		faceInputViewer = (FaceInputViewer) findViewById(R.id.faceInputViewer);
		attachFileInputView = (AttachFileInputView) findViewById(R.id.attachInputView);

		faceInputViewer.setFaceInputCallback(this);
		attachFileInputView.setAttachSendCallback(this);

		faceInputViewer.setVisibility(GONE);
		attachFileInputView.setVisibility(GONE);
		// During construction isNeedMoreButton is still false, so this always shows the send
		// button; setNeedMoreButton changes it later.
		if (isNeedMoreButton) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}
		showKeyBoard(false);
		screenHeight = DensityUtil.getScreenHeight(context);

		
	}


	/**
	 * Groups (the event page) show no count but keep it, since their senders check flowerCount.
	 * A count of zero swaps in the "none" drawable.
	 */
	public void updateFlowerCount(int allflowerCount) {
		// The count is stored before the group check, so group senders can still read flowerCount
		// even though nothing is drawn for them.
		flowerCount = allflowerCount;
		if(!isGroup){
			TipsUtils.showFlowerCountView(allflowerCount, flowerCountTextView);
			if (allflowerCount == 0) {
				flowerButton
						.setImageResource(R.drawable.chat_flower_btn_none);
			} else {
				flowerButton.setImageResource(R.drawable.chat_flower_btn);
			}
		}
	}

	/**
	 * When this is false, a flower click only shows a toast instead of opening the popup.
	 */
	public void setIsSendFlower(boolean isSendFlower) {
		this.isSendFlower = isSendFlower;
	}

	public boolean isSendFlower() {
		return isSendFlower;
	}

	private boolean isSendFlower = true;

	/**
	 * Forces the flag true for one synchronous performClick so the popup opens even when sending
	 * is disabled, then restores it; for example, if the flag was false, the popup opens and the
	 * flag is false again afterwards.
	 */
	public void showSendFlower() {
		boolean isorsend = isSendFlower;
		isSendFlower = true;
		flowerButton.performClick();
		isSendFlower = isorsend;
	}

	/**
	 * Sets the popup's count line to "当前鲜花:N朵"; the catch covers calls made before any popup
	 * exists.
	 */
	public void setCount(String count) {
		try {
			flowerSendPopupView.getFlowerSendView().getFlowerCountTextView()
					.setText("当前鲜花:" + count + "朵");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// =============================ShowLuckyFlower===End===================================
	private void initButtonClick() {

		// One listener serves every button and tells them apart by view identity.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (flowerButton.equals(arg0)) {
					if (isSendFlower) {
						showKeyBoard(false);
						List<String> showLuckyFlowerlist = Arrays
								.asList(FILTER_SHOWLUCKY_FLOWER);
						// For hosts in the filter list, the popup type and height depend on group
						// mode and anchor: a non-group host gets ALL_FLOWER with 300 when
						// parentView is set, or NORMAL_FLOWER with 270 without it; a group host
						// gets LUCKY_FLOWER with 150 or 135.
						if (showLuckyFlowerlist != null
								&& showLuckyFlowerlist.contains(context
										.getClass().getSimpleName())) {
							if (parentView != null) {
								// =============================ShowLuckyFlower===Bengin===================================
								LogUtils.logSingle("context.getClass().getSimpleName()1----1"
										+ context.getClass().getSimpleName());
								Intent intent = new Intent();
								intent.setAction("com.belrevex.moca.ACTION_SEND_FLOWER_SHOW");
								if (!isGroup) {
									intent.putExtra("Hight", 300);
									flowerSendPopupView = new FlowerSendPopupView(
											context, ChatEditViewer.this,FlowerSendViewDimBg.FlowerType.ALL_FLOWER);
								} else {
									intent.putExtra("Hight", 150);
									flowerSendPopupView = new FlowerSendPopupView(
											context, ChatEditViewer.this,FlowerSendViewDimBg.FlowerType.LUCKY_FLOWER);
								}

								// The show broadcast goes out before the popup opens, so receivers
								// hear of it first.
								context.sendBroadcast(intent);
								flowerSendPopupView
										.setResetSendFlowerParam(ChatEditViewer.this);
								flowerSendPopupView.showAsDropDown(parentView);
							} else {

								Intent intent = new Intent();
								intent.setAction("com.belrevex.moca.ACTION_SEND_FLOWER_SHOW");

								LogUtils.logSingle("context.getClass().getSimpleName()2----2"
										+ context.getClass().getSimpleName());
								if (!isGroup) {
									intent.putExtra("Hight", 270);
									flowerSendPopupView = new FlowerSendPopupView(
											context, ChatEditViewer.this,FlowerSendViewDimBg.FlowerType.NORMAL_FLOWER);
								} else {
									intent.putExtra("Hight", 135);
									flowerSendPopupView = new FlowerSendPopupView(
											context, ChatEditViewer.this,FlowerSendViewDimBg.FlowerType.LUCKY_FLOWER);
								}
								context.sendBroadcast(intent);
								flowerSendPopupView
										.setResetSendFlowerParam(ChatEditViewer.this);
								flowerSendPopupView
										.showAsDropDown(parentLayout);
							}

						} else {
							// Hosts outside the filter list get the default popup with the lucky
							// flower hidden and no height extra, anchored the same way.
							if (parentView != null) {
								Intent intent = new Intent();
								intent.setAction("com.belrevex.moca.ACTION_SEND_FLOWER_SHOW");
								context.sendBroadcast(intent);
								LogUtils.logSingle("context.getClass().getSimpleName()1----1"
										+ context.getClass().getSimpleName());
								flowerSendPopupView = new FlowerSendPopupView(
										context, ChatEditViewer.this);
								flowerSendPopupView.setGoneLuckyFlower();
								flowerSendPopupView
										.setResetSendFlowerParam(ChatEditViewer.this);
								flowerSendPopupView.showAsDropDown(parentView);
							} else {
								Intent intent = new Intent();
								intent.setAction("com.belrevex.moca.ACTION_SEND_FLOWER_SHOW");
								context.sendBroadcast(intent);
								LogUtils.logSingle("context.getClass().getSimpleName()2----2"
										+ context.getClass().getSimpleName());
								flowerSendPopupView = new FlowerSendPopupView(
										context, ChatEditViewer.this);
								flowerSendPopupView.setGoneLuckyFlower();
								flowerSendPopupView
										.setResetSendFlowerParam(ChatEditViewer.this);
								flowerSendPopupView
										.showAsDropDown(parentLayout);
							}
						}
						// =============================ShowLuckyFlower===End===================================

						if (closeListener != null) {
							closeListener.close();
						} else {
							LogUtil.error(getClass(), "closeListener 对象为NULL 程序调用失败");
						}

					} else {
						Toast.makeText(context, "群主无法给自己送花！",
								Toast.LENGTH_SHORT).show();
					}
				} else if (faceButton.equals(arg0)) {
					// Hides the keyboard and the attachment panel so that the emoji panel is the
					// only input area showing, then tells the host that the bar's height changed.
					showKeyBoard(false);
					faceInputViewer.setVisibility(VISIBLE);
					attachFileInputView.setVisibility(GONE);
					if (textEditCallBack != null) {
						textEditCallBack.onEditViewHeightChanged();
					}
				} else if (msgEditText.equals(arg0)) {
					// Tapping the text field closes both panels, leaving room for the keyboard.
					faceInputViewer.setVisibility(GONE);
					attachFileInputView.setVisibility(GONE);
					if (textEditCallBack != null) {
						textEditCallBack.onEditViewHeightChanged();
					}

				} else if (moreButton.equals(arg0)) {
					showKeyBoard(false);
					attachFileInputView.setVisibility(VISIBLE);
					faceInputViewer.setVisibility(GONE);
					if (textEditCallBack != null) {
						textEditCallBack.onEditViewHeightChanged();
					}
				} else if (sendButton.equals(arg0)) {
					// Sends only when a callback is set and the text is non-empty, and clears the
					// field after sending; with no callback, the text stays.
					if (textEditCallBack != null) {
						String msgText = msgEditText.getText().toString();
						if (!TextUtils.isEmpty(msgText)) {
							textEditCallBack.sendMsg(msgText);
							msgEditText.setText("");
						}
					}
				} else if (keyboardButton.equals(arg0)) {
					// Reverses onSendVoiceClick; showing the keyboard is posted so it runs after
					// the focus change has been handled.
					faceInputViewer.setVisibility(GONE);
					attachFileInputView.setVisibility(GONE);
					msgEditText.setVisibility(VISIBLE);
					faceButton.setVisibility(VISIBLE);
					voiceLayout.setVisibility(GONE);
					keyboardButton.setVisibility(GONE);
					msgEditText.requestFocus();
					msgEditText.post(new Runnable() {
						@Override
						public void run() {
							showKeyBoard(true);
						}
					});
				}
			}
		};

		keyboardButton.setOnClickListener(listener);
		flowerButton.setOnClickListener(listener);

		faceButton.setOnClickListener(listener);
		sendButton.setOnClickListener(listener);
		moreButton.setOnClickListener(listener);
		msgEditText.setOnClickListener(listener);
		// Press starts recording and hands over a timeout handler that stops and sends on its own.
		// Release discards the clip if the finger is above the button (y < 0); otherwise a clip
		// shorter than 1000 ms gets timeShort and a longer one is sent. Returning true keeps the
		// gesture, so the release event arrives here.
		voiceButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					AudioPlayer.startRecord();
					if (audioRecordCallBack != null) {
						audioRecordCallBack
								.startRecord(new IRecordTimeoutCallBack() {
									@Override
									public void onTimeout() {
										AudioPlayer.stopRecord();
										String audioPath = AudioPlayer
												.getRecordPath();
										if (audioRecordCallBack != null) {
											audioRecordCallBack.stopRecord();
										}
										if (textEditCallBack != null) {
											textEditCallBack
													.sendMediaMessage(
															MessageType.AUDIO_MESSAGE,
															audioPath, null);
										}
									}
								});
					}
					voiceButtonTextview.setText("松开  结束");
					break;
				case MotionEvent.ACTION_UP:
					voiceButtonTextview.setText("按住  说话");
					// Skips the release handling when nothing is recording, for example after the
					// timeout handler has already stopped and sent the clip.
					if (AudioPlayer.isRecording()) {
						if (arg1.getY() < 0) {
							AudioPlayer.stopRecord();
							if (audioRecordCallBack != null) {
								audioRecordCallBack.stopRecord();
							}

						} else {
							AudioPlayer.stopRecord();
							String audioPath = AudioPlayer.getRecordPath();
							long audioDuration = AudioPlayer
									.getDuration(Uri.parse(audioPath));
							if (audioDuration < 1000) {
								if (audioRecordCallBack != null) {
									audioRecordCallBack.timeShort();
								}
							} else {
								if (audioRecordCallBack != null) {
									audioRecordCallBack.stopRecord();
								}
								if (textEditCallBack != null) {
									textEditCallBack.sendMediaMessage(
											MessageType.AUDIO_MESSAGE,
											audioPath, null);
								}
							}
						}
					}

					break;
				default:
					LogUtil.debug("MC", "event.getY()---->" + arg1.getY());
					LogUtil.debug("MC", "---->"
							+ (screenHeight / 2 - getHeight() * 2));
					// On moves, reports 1 past the threshold and 0 otherwise; for example, with a
					// 1920 px screen and a 100 px bar, the threshold is 1920/2 - 200 = 760, so y <
					// -760 gives cancelRecord(1).
					if (arg1.getY() < -(screenHeight / 2 - getHeight() * 2)) {
						// 取消录制
						if (audioRecordCallBack != null) {
							audioRecordCallBack.cancelRecord(1);
						}
					} else {
						if (audioRecordCallBack != null) {
							audioRecordCallBack.cancelRecord(0);
						}
					}
					break;

				}
				return true;
			}
		});

		// Fires for both the down and the up event of Enter: the first sends and clears, and the
		// second finds the field empty. Returning true for Enter keeps a newline out of the field.
		msgEditText.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isOnKeyEnter = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (textEditCallBack != null) {
						String msgText = msgEditText.getText().toString();
						if (!TextUtils.isEmpty(msgText)) {
							textEditCallBack.sendMsg(msgText);
							msgEditText.setText("");
						}
					}
					isOnKeyEnter = true;
				}
				return isOnKeyEnter;
			}
		});

		// Gaining focus closes both panels so the keyboard has the space; losing focus changes
		// nothing.
		msgEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					if (textEditCallBack != null) {
						textEditCallBack.onEditViewHeightChanged();
					}
					faceInputViewer.setVisibility(GONE);
					attachFileInputView.setVisibility(GONE);
				}
			}
		});
		msgEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Does nothing unless the more button is in use; then a non-empty field shows send
				// and an empty field shows more.
				if (isNeedMoreButton) {
					if (s.length() > 0) {
						moreButton.setVisibility(View.GONE);
						sendButton.setVisibility(View.VISIBLE);
					} else {
						sendButton.setVisibility(View.GONE);
						moreButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 设置编辑框的光标位置
	 */
	public void setSelection(int position) {

		msgEditText.setSelection(position);
	}

	public EditText getEditText() {
		return msgEditText;
	}

	/**
	 * 
	 * 实现删除按钮回调
	 */
	@Override
	public void onBackSpaceClick() {
		// Sends a synthetic DEL down and up to the field, so the emoji panel's delete key edits
		// text the way a keyboard delete would.
		KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_DEL);
		KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
		msgEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyDown);
		msgEditText.onKeyUp(KeyEvent.KEYCODE_DEL, keyUp);
	}

	/**
	 * 
	 * 发送组件什么的实现事件回调
	 */
	@Override
	public void onSendButtonClick() {
		// Same rule as the bar's send button: send non-empty text only when a callback is set,
		// then clear the field.
		if (textEditCallBack != null) {
			if (!TextUtils.isEmpty(msgEditText.getText().toString())) {
				textEditCallBack.sendMsg(msgEditText.getText().toString());
				msgEditText.setText("");
			}
		}
	}

	/**
	 * 
	 * 实现选中表情图片显示在msgedittext
	 */
	@Override
	public void onFaceSelected(SpannableString spanfaceString) {
		// Appends at the end of the text, not at the cursor.
		msgEditText.append(spanfaceString);
	}

	@Override
	public void onSendImageClick() {
		// Opens the image picker with request code 3 after the group VIP check; the host
		// Activity's onActivityResult must handle that code.
		if (checkVipAndRec()) {
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
			galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			((Activity) context).startActivityForResult(galleryIntent,
					3);
		}
	}

	@Override
	public void onSendCaptureClick() {
		if (checkVipAndRec()) {
			dispatchTakePictureIntent();
		}
	}

	@Override
	public void onSendVideoClick() {
		// Starts the video recorder with request code 2 after the same VIP check.
		if (checkVipAndRec()) {
			Intent i = new Intent(context, VideoRecorderActivity.class);
			i.setFlags(3);
			((Activity) context).startActivityForResult(i,
					2);
		}
	}

	/**
	 * Goes ahead only if some app can handle image capture; it prepares the capture file and
	 * passes its URI as EXTRA_OUTPUT, so the photo is written there, then uses request code 1.
	 * With no camera app, nothing happens.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
			MediaFileUtil.prepareCaptureFile();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MediaFileUtil.getCaptureFilePath())));
			((Activity) context).startActivityForResult(
                    takePictureIntent, 1);
		}
	}

	@Override
	public void onSendVoiceClick() {
		// Switches to voice mode: shows the hold-to-talk area and the keyboard button, and hides
		// the text field, the face button and both panels.
		voiceLayout.setVisibility(VISIBLE);
		keyboardButton.setVisibility(VISIBLE);

		msgEditText.setVisibility(GONE);
		faceButton.setVisibility(GONE);
		faceInputViewer.setVisibility(GONE);
		attachFileInputView.setVisibility(GONE);
	}

	/**
	 * Opens the profile dialog flagged as coming from group chat; checkVipAndRec shows it to group
	 * users who are not VIP.
	 */
	private void startDialogActivity() {
		final Intent intent = new Intent(context, OtherProfileDialog.class);
		intent.putExtra("FROM_FLAG_KEY", OtherProfileDialog.FROM_GROUP_CHATTING);
		context.startActivity(intent);
	}

	protected MediatorManager<?> mediatorManager;
	protected UserMediator userMediator;

	/**
	 * Chats that are not groups always pass. In a group it fetches UserMediator, fails when
	 * navigateToLogin returns true, passes for VIP or verified users, and otherwise shows the
	 * dialog and fails. The fetched mediators are kept in the protected fields.
	 */
	public boolean checkVipAndRec() {
		if (!isGroup)
			return true;
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		boolean navigateToLogin = userMediator.navigateToLogin(context);
		if (navigateToLogin) {
			return false;
		}
		boolean vip = userMediator.getCurrentUser().isVipOrAuth();
		if (vip) {
			return true;
		}
		startDialogActivity();
		return false;
	}

	@Override
	public void onSendLocalVideoClick() {
		// Opens a content picker for any video type with request code 4 after the VIP check.
		if (!checkVipAndRec()) {
			return;
		}
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为video */
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		/* 取得视频后返回本画面 */
		((Activity) context).startActivityForResult(intent,
				4);
	}

	public void setAudioRecordCallBack(
			IAudioRecordCallBack audioRecordCallBack) {
		this.audioRecordCallBack = audioRecordCallBack;
	}

	/**
	 * Passes the popup's chosen flower type and count on to the host; nothing happens without a
	 * callback.
	 */
	@Override
	public void sendFlowers(FlowerSendViewDimBg.FlowerType type, int count) {
		if(textEditCallBack!=null){
			textEditCallBack.sendFlowers(type, count);
		}
	
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	@Override
	public void resetSendFlowerParam() {
		if(resetSendFlowerParam!=null){
			resetSendFlowerParam.resetSendFlowerParam();
		}
		
	}
	/**
	 * Lets the host reset its flower state when the popup asks for it.
	 */
	public interface ResetSendFlowerParam{
		/**
		 * 重置打开了的花的参数。
		 */
		void resetSendFlowerParam();
	}
	public CloseListener getCloseListener() {
		return closeListener;
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}
	
	/**
	 * Lets the host react right after the flower popup has been opened.
	 */
	public interface CloseListener{
		/**
		 * 关闭花的窗口
		 */
		void close();
	}

	@Override
	public void onSendLoactionClick() {
		
		Intent intent = new Intent(context,PickLocationActivity.class);
		intent.putExtra("FROM", PickLocationActivity.FROM_LOCATION_MSG);
		((Activity) context).startActivityForResult(intent,100);
	}
}
