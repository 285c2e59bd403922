/*
 * The discovery hub screen. Each public handler taking a View opens one feature screen. The guide
 * handler picks a web page or a local help screen depending on the system info. A receiver
 * registered in onCreate and unregistered in onDestroy listens for new friend-ring notice
 * broadcasts. For each one, it passes the NewNotice it carries to showNotice, which shows or hides
 * the avatar, notice icon and count badge.
 */
package com.belrevex.moca.view.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.model.friendRing.NewNotice;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.AsyncImageLoader;
import com.belrevex.moca.view.AbstractActivity;
import com.belrevex.moca.view.nearby.GaodeMapActivity;
import com.belrevex.moca.view.webview.WebviewActivity;

public class DiscoveryActivity extends AbstractActivity {
	
	private ImageView avatarImage,noticeImage;
	private TextView countText;
	private McBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discovery_activity);
		initViews();
		registerNoticeReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNoticeReceiver();
	}
	
	private void initViews(){
		avatarImage = (ImageView) findViewById(R.id.avatarImageView);
		noticeImage = (ImageView) findViewById(R.id.notice_imageview);
		countText = (TextView) findViewById(R.id.countTextView);
	}

	public void onClickFriendRing(View v){
		startActivity(new Intent(this, FrindRingActivity.class));
	}
	
	public void onClickVisitor(View v){
		startActivity(new Intent(this, VisitorActivity.class));
	}
	
	public void onClickFindVideo(View v){
		startActivity(new Intent(this, VideoFindActivity.class));
	}
	
	public void onClickMap(View v){
		startActivity(new Intent(this, GaodeMapActivity.class));
	}
	
	//关注
	public void onClickAttention(View v){
		startActivity(new Intent(this, GangGingFindNewActivity.class));
	}
	
	//使用指南
	public void onClickGuid(View v){
		// The web guide opens only when the system info and its help image URL are both present.
		// Otherwise the local HelpGuidActivity is used.
		SystemMediator systemMediator = (SystemMediator) mediatorManager.getMediator("SystemMediator");
		Intent intent = new Intent();
		if(systemMediator.getSystemInfo() != null && systemMediator.getSystemInfo().getHelpImageUrl() != null){
			intent.putExtra("url", systemMediator.getSystemInfo().getHelpImageUrl());
			intent.putExtra("title", "使用指南");
			intent.setClass(this, WebviewActivity.class);
		}else{
			intent.setClass(this, HelpGuidActivity.class);
		}
		startActivity(intent);
		
	}
	
	private void registerNoticeReceiver(){
		//注册广播 通知新增事件
		receiver = new McBroadcastReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(FriendRingFacade.NEW_NOTICE_ACTION);
		registerReceiver(receiver, filter);
	}
	
	private void unregisterNoticeReceiver(){
		unregisterReceiver(receiver);
	}
	
	private void showNotice(NewNotice notice){
		// A count of zero or less hides the badge, the avatar and the notice icon. A positive
		// count shows the avatar and icon and loads the sender's avatar.
		if(notice.getCount()>0){
			// Only comment notices set the count badge. Other types leave it as the previous call
			// left it.
			if(notice.getType() == NewNotice.NoticeType.COMMENT){
				// The text caps at two digits and the wider background starts at 10. For example,
				// 5 shows "5" on bg1, 42 shows "42" on bg2, and 150 shows "..." on bg2.
				String count = notice.getCount()>99?"...":String.valueOf(notice.getCount());
				if(notice.getCount()>9){
					countText.setBackgroundResource(R.drawable.message_count_bg2);
				}else{
					countText.setBackgroundResource(R.drawable.message_count_bg1);
				}
				countText.setText(count);
				countText.setVisibility(View.VISIBLE);
			}
			avatarImage.setVisibility(View.VISIBLE);
			noticeImage.setVisibility(View.VISIBLE);
			AsyncImageLoader.getInstance().setmageViewByTag(ImageUrlUtil.getAvatarUrl(notice.getUid(), notice.getAvatar()), avatarImage, R.drawable.avatar_default);
		}else{
			countText.setVisibility(View.GONE);
			avatarImage.setVisibility(View.GONE);
			noticeImage.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * An inner, non-static class, so onReceive can call showNotice on the activity that registered
	 * it.
	 */
	public class McBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (FriendRingFacade.NEW_NOTICE_ACTION.equals(intent.getAction())) {
				NewNotice notice = (NewNotice)intent.getParcelableExtra("NewNotice");
				showNotice(notice);
			}
		}
	}
	
}
