/*
 * Pairs the current user's avatar and nickname with those of a recommended user passed in as the
 * "recommentModel" extra. onCreate resolves the mediator and reads the extra before filling the
 * views, because view setup reads both. It then records whether the GPS provider is on in the
 * static isOpenGPS. The back handlers just finish, and onStartTalk finishes with result code 1003
 * and an empty Intent for the caller.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.recommend.RecommentModel;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.base.NoRunwayAbstractActivity;
import com.belrevex.moca.view.common.MyTipsDialog;

public class SendFlowerActivity extends NoRunwayAbstractActivity {

	private Context context = this;

	private LocationManager locationManager;

	/**
	 * Static and rewritten on each onCreate, so it holds the GPS state seen by the latest creation
	 * of this screen and can be read from other classes.
	 */
	public static boolean isOpenGPS;

	private MyTipsDialog dialog;

	private ImageView iv_my_pic;
	private ImageView iv_other_pic;

	private TextView tv_nickName;
	private TextView tv_other_nickName;

	private UserMediator userMediator;
	private ChatMediator chatMediator;
	private RecommentModel recommendModel;

	private static final int SEND_FLOWER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_flower_layout);
		initMediator();
		initData();
		initView();
		// 判断GPS是否已经打开
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		isOpenGPS = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	public void onClickBack(View v) {
		finish();
	}
	
	public void onGoBack(View v){
		this.finish();
	}
	
	public void onStartTalk(View v){
		setResult(1003, new Intent());
        finish();
	}

	
	
	private void initData() {
		recommendModel = (RecommentModel) getIntent().getSerializableExtra("recommentModel");
	}

	private void refreshView() {

	}

	private void initView() {
		iv_my_pic = (ImageView) findViewById(R.id.iv_my_pic);
		iv_other_pic = (ImageView) findViewById(R.id.iv_other_pic);
		tv_nickName = (TextView) findViewById(R.id.tv_nickname);
		tv_other_nickName = (TextView) findViewById(R.id.tv_other_nickname);
		// When the current nickname is empty, the view keeps its layout text.
		if(!StringUtil.isEmpty(userMediator.getCurrentUser().getNickName())){
			tv_nickName.setText(userMediator.getCurrentUser().getNickName());
		}
		ImageManager.getInstance().displayImageAt(ImageUrlUtil.getHeadAvatarUrl(userMediator.getCurrentUser().getUid(), userMediator.getCurrentUser().getAvatar()),
				iv_my_pic, R.drawable.avatar_default);
		// Without the extra, the other user's views keep their layout defaults.
		if(recommendModel!=null){
			if(!StringUtil.isEmpty(recommendModel.getNick())){
				tv_other_nickName.setText(recommendModel.getNick());
			}
			ImageManager.getInstance().displayImageAt(ImageUrlUtil.getHeadAvatarUrl(recommendModel.getUid(), recommendModel.getAvatar()),
					iv_other_pic, R.drawable.avatar_default);
		}
	}

	private void initMediator() {
		// mediatorManager comes from the base activity. This must run before initView, which reads
		// userMediator.
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
	}
}
