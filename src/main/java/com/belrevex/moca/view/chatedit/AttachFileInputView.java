/*
 * Compound view of six attachment buttons inflated from chat_attach_view. Every click goes through
 * one shared listener to the matching IAttachSendCallback method. Both constructors call
 * initAttachView, so the buttons are wired at construction. The callback is supplied later through
 * setAttachSendCallback, and clicks before that, or with a null callback, do nothing.
 */
package com.belrevex.moca.view.chatedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belrevex.moca.R;

public class AttachFileInputView extends LinearLayout 
{
	private Context context;
	
	// 图像
	private ImageButton sendImageView;
	// 摄像
	private ImageButton sendCaptureView;
	// 录像
	private ImageButton sendVideoView;
	// 发送视频
	private ImageButton sendLocalVideoView;
	// 发送语音
	private ImageButton sendVoiceView;
	//发送位置
	private ImageButton sendLocation;
	
	/**
	 * Receiver of button clicks. While it is null, clicks are ignored.
	 */
	private IAttachSendCallback attachSendCallback;
	
	public interface IAttachSendCallback
	{
		public void onSendImageClick();
		public void onSendCaptureClick();
		public void onSendVideoClick();
		public void onSendLocalVideoClick();
		public void onSendVoiceClick();
		public void onSendLoactionClick();
	}
	
	public void setAttachSendCallback(IAttachSendCallback attachSendCallback)
	{
		this.attachSendCallback = attachSendCallback;
	}

	public AttachFileInputView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initAttachView(context);
	}
	
	public AttachFileInputView(Context context) 
	{
		super(context);
		initAttachView(context);
	}
	
	/**
	 * One listener serves all six buttons and dispatches by view id. Ids not listed fall to
	 * default and are ignored.
	 */
	View.OnClickListener MyClickListener=new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if (attachSendCallback != null)
			{
				switch (v.getId()) 
				{
				// 图片响应点击事件
				case R.id.sendCaptureView:
					attachSendCallback.onSendCaptureClick();
					break;
				case R.id.sendImageView:
					attachSendCallback.onSendImageClick();
					break;
				case R.id.sendVideoView:
					attachSendCallback.onSendVideoClick();
					break;
				case R.id.sendLocalVideoView:
					attachSendCallback.onSendLocalVideoClick();
					break;
				case R.id.sendVoiceView:
					attachSendCallback.onSendVoiceClick();
					break;
				case R.id.send_location:
					attachSendCallback.onSendLoactionClick();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * The layout must be inflated into this view before findViewById can find the buttons. An id
	 * missing from the layout would make the matching setOnClickListener call throw a
	 * NullPointerException.
	 */
	private void initAttachView(Context context)
	{
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.chat_attach_view, this);
		
		sendImageView = (ImageButton) findViewById(R.id.sendImageView);
		sendCaptureView = (ImageButton) findViewById(R.id.sendCaptureView);
		sendVideoView = (ImageButton) findViewById(R.id.sendVideoView);
		sendVoiceView = (ImageButton) findViewById(R.id.sendVoiceView);
		sendLocalVideoView = (ImageButton) findViewById(R.id.sendLocalVideoView);
		sendLocation=(ImageButton) findViewById(R.id.send_location);
		
		sendImageView.setOnClickListener(MyClickListener);
		sendCaptureView.setOnClickListener(MyClickListener);
		sendVideoView.setOnClickListener(MyClickListener);
		sendVoiceView.setOnClickListener(MyClickListener);
		sendLocalVideoView.setOnClickListener(MyClickListener);
		sendLocation.setOnClickListener(MyClickListener);
	}
}
