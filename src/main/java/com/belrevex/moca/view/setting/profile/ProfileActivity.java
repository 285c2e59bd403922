/*
 * Shows the signed-in user's profile and lets them edit nickname, signature, birthday, region,
 * profession, tags, album images and avatar. onCreate finds the views, loads the mediators and the
 * profession map, fills the views from the stored user, then loads the province and city list,
 * parsing an asset on a worker thread if no cached list exists. Text edits only change the views;
 * on back, submit compares them with the stored user and either finishes or starts
 * UpdateUserInfoThread, which reports to mHandle. Album and avatar changes are saved at once
 * through PicUploader callbacks, and child-activity results arrive in onActivityResult.
 */
package com.belrevex.moca.view.setting.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.TitledItems;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ImageViewUtil;
import com.belrevex.moca.util.PicUploader;
import com.belrevex.moca.util.PlistParser;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.account.RegisterImageAdapter;
import com.belrevex.moca.view.base.NoRunwayAbstractFragmentActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.setting.DatePickerFragment;
import com.belrevex.moca.view.setting.EditProfileTagActivity;
import com.belrevex.moca.view.setting.VideoSplashActivity;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.belrevex.moca.view.vip.VIPActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 用户资料界面
 */
public class ProfileActivity extends NoRunwayAbstractFragmentActivity {
	public static final String TAG = ProfileActivity.class.getSimpleName();
	public static final int REQUEST_ALBUM = 2;
	private Context context = this;

	/**
	 * Labels from the other_profile_career array; label i stands for profession number i+1, which
	 * is what the user's career field stores.
	 */
	private String[] profession_str;
	/**职业对应表**/
	private HashMap<String, Integer> professionsCon = new HashMap<String, Integer>();

	/**
	 * Album grid, backed by imageAdapter over imagePathList.
	 */
	private GridView profileGridView;

	private TextView idTextView;

	private TextView nicknameTextView;
	private TextView signatureTV;

	private TextView birthdayTextView;

	private TextView areaTextView;

	private TextView careerTextView;

	private UserMediator userMediator;
	private LocationMediator mapLocMediator;//地理位置
	private ImageView avatarImageview;
	private ImageView vipImageView;
	private PicUploader picUploader;

	private RegisterImageAdapter imageAdapter;
	private ArrayList<String> imagePathList;

	/**
	 * Province titles, in the same order as districtList; null until loaded, possibly by the
	 * worker thread in getData, so volatile makes the finished array visible to the UI thread.
	 */
	private volatile String[] states;
	/**
	 * City names of the province last picked; rebuilt on each pick and read by the nested city
	 * dialog.
	 */
	private String[] cities;
	/**
	 * Each entry's title is a province and its items are that province's cities.
	 */
	private ArrayList<TitledItems> districtList;

	private OtherProfileImage videoImage;
	private RelativeLayout videoYESRelativeLayout;
	private RelativeLayout videoNORelativeLayout;
	private ArrayAdapter<String> labelAdapter; 
	private FullHeightGridView labelGridView;
	private RelativeLayout labelYESRelativeLayout;
	private RelativeLayout labelNORelativeLayout;
	
	private List<String> labelList = new ArrayList<String>();//编辑标签提交的数据
	private List<String> lastLabel = new ArrayList<String>();//编辑标签从服务器返回的上一次数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		// Order matters: initView supplies the views and initValues the mediators and profession
		// labels that bindData reads.
		initView();
		initValues();
		bindData();
		getData();
	}

	/**
	 * 初始化页面数据
	 */
	private void initValues() {
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		mapLocMediator = (LocationMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		profession_str = this.getResources().getStringArray(R.array.other_profile_career);
		// 职业编号从1开始
		for(int i=0;i<profession_str.length;i++){
			// Example: with labels {A, B, C}, B maps to 2; submit sends "2" and bindData maps 2
			// back to index 1. A repeated label would keep only its last number.
			professionsCon.put(profession_str[i], i+1);
		}
	}

	/**
	 * Fills states from the mediator's cached district list, or parses citylist.plist on a worker
	 * thread, caches it through saveDistrictList and publishes states.
	 */
	private void getData() {
		districtList = userMediator.getDistrictList();
		if (districtList!=null) {
			states = new String[districtList.size()];
			for (int i = 0; i < districtList.size(); i++) {
				states[i] = districtList.get(i).getTitle();
			}
		} else {
			// If opening or parsing the asset throws, states stays null and the area picker never
			// opens.
			new Thread() {
				@Override
				public void run() {
					InputStream is = null;
					try {
						is = getResources().getAssets().open("citylist.plist");
						districtList = PlistParser.parse(is);
						userMediator.saveDistrictList(districtList);
						String[] names = new String[districtList.size()];
						for (int i = 0; i < districtList.size(); i++) {
							names[i] = districtList.get(i).getTitle();
						}
						// names is assigned only after it is fully filled, so the area dialog
						// never sees a half-built array.
						states = names;
					} catch (IOException e) { 
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		idTextView = (TextView) findViewById(R.id.profile_uid);
		nicknameTextView = (TextView) findViewById(R.id.profile_nickname);
		signatureTV=(TextView) findViewById(R.id.profile_signature);
		birthdayTextView = (TextView) findViewById(R.id.profile_birthday);
		areaTextView = (TextView) findViewById(R.id.profile_district);
		careerTextView = (TextView) findViewById(R.id.profile_profession);
		profileGridView = (GridView)findViewById(R.id.profile_inter_gridview);
		avatarImageview = (ImageView) findViewById(R.id.avatorImageView);
		vipImageView = (ImageView) findViewById(R.id.profile_vip);
		videoNORelativeLayout = (RelativeLayout) findViewById(R.id.profile_video_no_rela);
		videoYESRelativeLayout = (RelativeLayout) findViewById(R.id.profile_video_yes_rela);
		videoImage = (OtherProfileImage) findViewById(R.id.profile_video_img);
		
		labelGridView = (FullHeightGridView) findViewById(R.id.register_label_grid);
		labelYESRelativeLayout = (RelativeLayout) findViewById(R.id.profile_label_hasdata);
		labelNORelativeLayout = (RelativeLayout) findViewById(R.id.profile_label_nodata);
	}

	/** 跟新相册界面 **/
	private void updateAlbumView(String imagePath){
		User user = userMediator.getCurrentUser();
		ArrayList<String> fileList = user.getFileList();
		if(fileList != null){
			fileList.remove(imagePath);
			user.setFileList(fileList);
			userMediator.saveUser(user);

			// getAlbumImagePathList refills and returns the same list object, so this field keeps
			// pointing at the list given to the adapter in bindData.
			imagePathList = getAlbumImagePathList(fileList);
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击相册加号的点击事件
	 */
	public void onClickAddImage(){
		// Kept in a field so onActivityResult can pass picker results to the current uploader.
		picUploader = new PicUploader(this, userMediator.getCurrentUser().getUid(), PicUploader.ImageTpye.ALBUM, mapLocMediator.getLocation());
		picUploader.showPickerDialog();
		picUploader.setListener(new PicUploader.ImageLoadListener() {

			@Override
			public void imageLoaded(Bitmap resBitmap,String fileUrl) {
				// Appends the new image URL, creating the list if absent, and saves the user
				// immediately; album changes are not part of submit.
				User user = userMediator.getCurrentUser();
				ArrayList<String> fileList = user.getFileList();
				if(fileList == null){
					fileList = new ArrayList<String>();
				}
				fileList.add(fileUrl);
				user.setFileList(fileList);
				userMediator.saveUser(user);
				
				imagePathList = getAlbumImagePathList(fileList);
				imageAdapter.notifyDataSetChanged();
			}

			@Override
			public void imageLoaded(String path) {
			}
		});
	}

	/**
	 * Same path as the back key.
	 */
	public void onClickBack(View view){
		submit();
	}

	/**
	 * 提交用户填写的资料到服务器
	 */
	private void submit(){

		String nickname = nicknameTextView.getText().toString().trim();
		String signature=signatureTV.getText().toString().trim();
		// The birthday view shows "date  constellation" with two spaces; for "1990-05-01  X" this
		// keeps "1990-05-01", and an empty view gives "".
		String birthday = birthdayTextView.getText().toString().trim().split("  ")[0];
		String region = areaTextView.getText().toString().trim();
		String career = careerTextView.getText().toString().trim();
		int profession_id=0;
		if(StringUtil.isNotEmpty(career)){
			profession_id=professionsCon.get(career);
		}

		User user = userMediator.getCurrentUser();
		// With no current user nothing is sent and the activity stays open.
		if(user != null){
			// Profession is compared as its number text. Tags count as unchanged when each list
			// contains the other, so reordering alone triggers no update.
			if(nickname.equals(user.getNickName())
					&& signature.equals(user.getSignature())
					&& birthday.equals(user.getBirthDay())
					&& region.equals(user.getRegion())
					&& String.valueOf(profession_id).equals(user.getCareer()) 
					&& lastLabel.containsAll(labelList)
					&& labelList.containsAll(lastLabel)){
				this.finish();
			}else{ 

				// Every message handled by mHandle dismisses this dialog.
				ProgressDialogHelper.show(this.getResources().getString(R.string.common_wait),context);
				new ProfileActivity.UpdateUserInfoThread().start();
			}
		}

	}

	/**
	 * Rereads the views on a worker thread, joins the tags, calls updateProfile, then posts 0 on
	 * success, the exception code -92 with its message, or 1 for other MCExceptions.
	 */
	private class UpdateUserInfoThread extends Thread {

		@Override
		public void run() {
			try {	
				String nickname = nicknameTextView.getText().toString().trim();
				String signature=signatureTV.getText().toString().trim();
				String birthday = birthdayTextView.getText().toString().trim().split("  ")[0];
				String region = areaTextView.getText().toString().trim();
				String career = careerTextView.getText().toString().trim();
				int profession_id = 0;
				if(StringUtil.isNotEmpty(career)){
					profession_id=professionsCon.get(career);
				}
				// No profession is sent as an empty string, not "0".
				String professionStr = "";
				if(profession_id != 0){
					professionStr = String.valueOf(profession_id);
				}
				// Tags [a, b, c] become "a,b,c"; an empty list gives "".
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < labelList.size(); i++) {
					if (i != labelList.size() -1) {
						sb.append(labelList.get(i)+",");
					} else {
						sb.append(labelList.get(i));
					}
				}

				userMediator.updateProfile(userMediator.getCurrentUserId(), signature, nickname, birthday, region, professionStr,sb.toString());

				mHandle.sendEmptyMessage(0);
			} catch (MCException e) {
				e.printStackTrace();
				// For -92 the exception text is carried in msg.obj and shown as the toast.
				if(e.getCode()==-92){
					Message message=mHandle.obtainMessage();
					message.what=e.getCode();
					message.obj=e.getMessage();
					mHandle.sendMessage(message);
				}else{
					mHandle.sendEmptyMessage(1);
				}

			}

		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there, where toasts
	 * and finish are allowed. Codes 0, 1 and -92 all close the activity; others only dismiss the
	 * dialog.
	 */
	private Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismiss();
			switch (msg.what) {

			case 0:	//数据跟新成功
				// This broadcast is sent only on success.
				Intent intent=new Intent("com.belrevex.moca.USERINFO_UPDATE_SUCCESS");
				ProfileActivity.this.sendBroadcast(intent);
				ToastUtil.showToast("资料更新成功",context);
				ProfileActivity.this.finish();
				break;
			case 1:	//跟新失败
				ToastUtil.showToast("资料更新失败",context);
				ProfileActivity.this.finish();
				break;
			case -92:
				if(msg.obj!=null){
					ToastUtil.showToast(msg.obj.toString(),context);
				}
				ProfileActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fills every view from the stored user; if there is none, the views stay empty and no album
	 * adapter is created.
	 */
	private void bindData() {

		User user = userMediator.getCurrentUser();

		if(user != null){

			// bind data
			nicknameTextView.setText(ExpressionUtil.getExpressionString(this, user.getNickName(), false));
			signatureTV.setText(ExpressionUtil.getExpressionString(this, user.getSignature(), false));

			String birthday = StringUtil.trimOrEmpty(user.getBirthDay());
			if(StringUtil.isNotEmpty(birthday)){
				// The two-space format is what submit splits and onProfileBirthdayClick parses.
				birthdayTextView.setText(user.getBirthDay() + "  " + StringUtil.getConstellation(birthday));		
			}
			
			areaTextView.setText(StringUtil.trimOrEmpty(user.getRegion()));	

			idTextView.setText(user.getUid());

			if(StringUtil.isNotEmpty(user.getCareer())){
				// Career holds the profession number as text; "3" shows profession_str[2]. Numbers
				// outside 1..length leave the view empty.
				int c=Integer.valueOf(user.getCareer());
				// 职业编号从1开始
				if(c<=profession_str.length&&c>0){
					careerTextView.setText(profession_str[c-1]);	
				}
			}
			//设置VIP显示
			VIPShowUtils.showVipMarkBySelf(user.getVipLevel(), vipImageView);
			showVideoVerrifyView(user);
			showLabelView(user);
			//加载头像
			ImageManager.getInstance().displayImageAt(ImageUrlUtil.getHeadAvatarUrl(user.getUid(), user.getAvatar()), avatarImageview, R.drawable.avatar_default);
			//获取用户相册照片路径集合
			imagePathList = getAlbumImagePathList(user.getFileList());

			// bind adapter
			imageAdapter = new RegisterImageAdapter(this,imagePathList);

			profileGridView.setAdapter(imageAdapter);
			profileGridView.setOnItemClickListener(gridviewItemClickListener);
		}

	}

	/**
	 * 显示多人认证
	 * @param user
	 */
	private void showVideoVerrifyView(User user){
		if(user.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED){
			videoNORelativeLayout.setVisibility(View.GONE);
			videoYESRelativeLayout.setVisibility(View.VISIBLE);
			if(StringUtil.isNotEmpty(user.getVideo_name())){
				videoImage.showImageViewByValue(user.getUid(), user.getVideo_name());
			}
		}else{
			videoNORelativeLayout.setVisibility(View.VISIBLE);
			videoYESRelativeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示标签
	 * @param user
	 */
	private void showLabelView(User user){
		String mLabelString = user.getLabels();
		if (StringUtil.isNotEmpty(mLabelString)) {
			labelList.clear();
			if (mLabelString.contains(",")) {
				String[] strs = mLabelString.split(",");
				for (String s : strs) {
					labelList.add(s);
				}
			} else {
				labelList.add(mLabelString);
			}
		}
		labelAdapter = new ArrayAdapter<String>(this, R.layout.label_grid_item_mine_profile, R.id.label_textview, labelList);
		labelGridView.setAdapter(labelAdapter);
		labelYESRelativeLayout.setVisibility(labelList.isEmpty() ? View.GONE : View.VISIBLE);
		labelNORelativeLayout.setVisibility(labelList.isEmpty() ? View.VISIBLE : View.GONE);
		// lastLabel is a copy, so later tag edits in labelList leave it unchanged for submit's
		// comparison.
		lastLabel.clear();
		lastLabel.addAll(labelList);
	}
	
	/**
	 * 相册图片路径集合，不足8张时补上添加按钮和默认图
	 * @param list
	 * @return
	 */
	private ArrayList<String> getAlbumImagePathList(ArrayList<String> list){
		if(imagePathList == null){
			imagePathList = new ArrayList<String>();
		}

		imagePathList.clear();

		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				String imagePath = list.get(i);
				if(StringUtil.isNotEmpty(imagePath)){
					imagePathList.add(imagePath);
				}
			}
		}

		if(imagePathList.size() < 8){
			if(!imagePathList.contains("camera_default")){
				imagePathList.add("camera_default");
			}
		}

		while (imagePathList.size() < 8) {
			imagePathList.add("default");
		}

		return imagePathList;
	}

	/**
	 * Avatar changes bypass submit: the bitmap is shown and a non-null URL goes straight to
	 * updateAvatar.
	 */
	public void onAvatarUploadClick(View view){
		picUploader = new PicUploader(this, userMediator.getCurrentUserId(), PicUploader.ImageTpye.HEADIMAGE, mapLocMediator.getLocation());
		picUploader.showPickerDialog();
		picUploader.setListener(new PicUploader.ImageLoadListener() {

			@Override
			public void imageLoaded(Bitmap resBitmap, String fileUrl) {
				if(resBitmap != null){
					avatarImageview.setImageBitmap(resBitmap);
				}

				if(fileUrl != null){
					userMediator.updateAvatar(fileUrl);
				}

			}

			@Override
			public void imageLoaded(String path) {
			}


		});
	}

	/**
	 * 用户VIP点击关注帐号,
	 * 跳转至VIP帐号
	 * @param view
	 */
	public void onPrifileIdClick(View view) {
		startActivity(new Intent(this,VIPActivity.class));
	}


	/** 多人认证 **/
	public void onVideoCertificationClick(View view){
		//多人认证逻辑
		startActivity(new Intent(ProfileActivity.this, VideoSplashActivity.class));
	}

	/**
	 * 选择职业
	 * 
	 * @param view
	 */
	public void onProfileProfessionClick(View view) {
		// The choice only changes the view; submit turns the label into its number through
		// professionsCon.
		new AlertDialog.Builder(ProfileActivity.this).setItems(profession_str,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						careerTextView.setText(profession_str[which]);

					}
				}).create().show();
	}

	/**
	 * 选择年龄
	 * 
	 * @param view
	 */
	public void onProfileBirthdayClick(View view) {
		// DateFormat.parse reads the leading "yyyy-MM-dd" and ignores the trailing constellation;
		// empty or unparsable text falls back to the current date.
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(birthdayTextView.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		DatePickerFragment.newInstance(date.getTime(),new DatePickerFragment.IDateSet() {
			@Override
			public void dateSetCallback(String birthday) {
				// The constellation is taken from the text from the first '-' on, e.g.
				// "1990-05-01" gives "-05-01".
				String tempString=StringUtil.getConstellation(birthday.substring(birthday.indexOf("-"), birthday.length()));
				birthdayTextView.setText(birthday+"  "+tempString);

			}
		}).show(getSupportFragmentManager(),"datePicker");

	}

	/**
	 * 选择地区
	 * @param view
	 */
	public void onProfileAreaClick(View view) {

		// Does nothing until getData has the district list.
		if (states == null || districtList == null) {
			return;
		}

		AlertDialog.Builder areadialog = new AlertDialog.Builder(ProfileActivity.this);
		areadialog.setItems(states,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Final so the nested city listener can use it after this callback returns.
				final String province = states[which];
				ArrayList<String> cityList = districtList.get(which).getItems();
				cities = new String[cityList.size()];
				for (int i = 0; i < cityList.size(); i++) {
					cities[i] = cityList.get(i);
				}

				AlertDialog.Builder citydialog = new AlertDialog.Builder(ProfileActivity.this);
				citydialog.setItems(cities,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						String city = cities[position];
						// Region is "province city" with one space and is sent as-is by submit.
						String district = province + " " + city;
						areaTextView.setText(district);
					}
				});
				citydialog.show();

			}
		});
		areadialog.create().show();
	}


	/**标签**/
	public void onRegisterLabelClick(View view) {
		// Request code 11 is matched in onActivityResult; the current tags go along only when
		// there are some.
		Intent intent = new Intent(this, EditProfileTagActivity.class);
		if (labelList != null && labelList.size() > 0) {
			intent.putStringArrayListExtra("labelList", (ArrayList<String>) labelList);
		}
		startActivityForResult(intent, 11);
	}


	/**修改昵称**/
	public void onProfileNicknameClick(View view) {

		// The result returns through the EditInputActivity.REQUEST_CODE branch of
		// onActivityResult; empty text is not passed.
		Intent intent = new Intent(ProfileActivity.this, EditInputActivity.class);
		intent.putExtra("KEY_TITLEFLAG", EditInputActivity.TITLE_NICKNAME);
		if(!nicknameTextView.getText().toString().trim().equals("")){
			intent.putExtra("KEY_CONTENT", nicknameTextView.getText().toString().trim());
		}
		startActivityForResult(intent, EditInputActivity.REQUEST_CODE);
	}

	/**修改签名**/
	public void onProfileSignatureClick(View view) {
		Intent intent = new Intent(ProfileActivity.this, EditInputActivity.class);
		intent.putExtra("KEY_TITLEFLAG", EditInputActivity.TITLE_FLAG_SIGNATURE);
		if(!signatureTV.getText().toString().trim().equals("")){
			intent.putExtra("KEY_CONTENT", signatureTV.getText().toString().trim());
		}
		startActivityForResult(intent, EditInputActivity.REQUEST_CODE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaces labelList in place so the adapter holding it redraws; an empty result clears
		// the tags. lastLabel stays as is, so submit sees the change.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK && data != null) {
			if (labelList != null) {
				labelList.clear();
			}
			List<String> list = data.getStringArrayListExtra("labelList");
			if (list != null && list.size() > 0) {
				labelYESRelativeLayout.setVisibility(View.VISIBLE);
				labelNORelativeLayout.setVisibility(View.GONE);
				labelList.clear();
				for (int i = 0; i < list.size(); i++) {
					labelList.add(list.get(i));
				}
				if (labelAdapter == null) {
					labelAdapter = new ArrayAdapter<String>(this, R.layout.label_grid_item_mine,R.id.label_textview, labelList);
					labelGridView.setAdapter(labelAdapter);
				} else {
					labelAdapter.notifyDataSetChanged();
				}
			} else {
				labelYESRelativeLayout.setVisibility(View.GONE);
				labelNORelativeLayout.setVisibility(View.VISIBLE);
			}
		}
		// Request code 1002 is shared by the text editor (REQUEST_CODE) and the image viewer
		// (PROFILE_REQUEST). The editor answers RESULT_CODE, with KEY_TITLEFLAG TITLE_NICKNAME or
		// TITLE_FLAG_SIGNATURE. The viewer answers PROFILE_RESULT with the path of a removed image.
		if (requestCode == EditInputActivity.REQUEST_CODE&&resultCode==EditInputActivity.RESULT_CODE&&data!=null) {
			String content=data.getStringExtra("KEY_CONTENT");
			int titleFlag=data.getIntExtra("KEY_TITLEFLAG", 0);
			// Empty content is ignored, so a nickname or signature cannot be cleared from here.
			if(titleFlag!=0){
				if (EditInputActivity.TITLE_NICKNAME==titleFlag) {
					if (content!=null&&!content.equals("")) {
						nicknameTextView.setText(ExpressionUtil.getExpressionString(this, content.trim(), false));
					}
				}else if (EditInputActivity.TITLE_FLAG_SIGNATURE==titleFlag) {
					if (content!=null&&!content.equals("")) {
						signatureTV.setText(ExpressionUtil.getExpressionString(this, content.trim(), false));
					}
				}
			}
			
		}
		// Every result goes to the current uploader, whatever its request code.
		if(picUploader != null){
			picUploader.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == ViewImagesChatActivity.PROFILE_REQUEST&&resultCode==ViewImagesChatActivity.PROFILE_RESULT) {
			String imagePath=data.getStringExtra("imagePath");
			if(StringUtil.isNotEmpty(imagePath)){
				updateAlbumView(imagePath);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back does not close directly; finish comes from submit or mHandle.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			submit();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}


	private AdapterView.OnItemClickListener gridviewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	

			// Positions index the padded list, so placeholders are told apart by their path text.
			Adapter adapter = (Adapter) parent.getAdapter();
			String imagePath = (String) adapter.getItem(position);

			// Any path containing "default" is a placeholder and ignored; "camera_default" opens
			// the picker instead.
			if(imagePath.contains("camera_default")){
				onClickAddImage();
			}else if(!imagePath.contains("default")){
				ArrayList<String> fileList=userMediator.getCurrentUser().getFileList();
				String[] files=new String[fileList.size()];
				for(int i=0;i<fileList.size();i++){
					files[i]=fileList.get(i);
				}
				Intent intent=new Intent(context, ViewImagesChatActivity.class);
				intent.putExtra("images", files);
				// showIndex is the grid position of the tapped cell.
				intent.putExtra("showIndex", position);
				intent.putExtra("uid", userMediator.getCurrentUserId());
				intent.putExtra("did", "");
				// FROM_PROFILE marks that the viewer was opened from the own album. A deletion
				// there comes back as PROFILE_RESULT.
				intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_PROFILE);	//从相册进来，多一个判断
				startActivityForResult(intent,ViewImagesChatActivity.PROFILE_REQUEST);
			}						
		}
	};

	/**
	 * Drops the album list and adapter and frees the avatar image before the base teardown.
	 */
	@Override
	protected void onDestroy() {
		imagePathList = null;
		ImageViewUtil.recycleImageView(avatarImageview);
		imageAdapter = null;
		super.onDestroy();
	}

}
