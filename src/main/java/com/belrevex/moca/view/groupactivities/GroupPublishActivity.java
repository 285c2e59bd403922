/*
 * Collects the details of a new group activity through separate picker screens and dialogs, then
 * uploads them with two images in the background. Each picker is started with
 * startActivityForResult under its own request code, and onActivityResult stores the returned
 * value in a field and shows it in the matching text views. The cover image takes two steps: the
 * gallery or camera comes first, then CropActivity, whose returned path becomes groupAvatarPath.
 * Publishing joins the contacts, checks the required fields in a fixed order, and submits
 * PublishActivityInfoRunnable to the shared executor. That runnable reads the fields on a worker
 * thread and reports back through mHandler, which closes the progress dialog and shows either an
 * error toast or the invite dialog.
 */
package com.belrevex.moca.view.groupactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.group.Contact;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.TimePickerHelper;
import com.belrevex.moca.util.FileUploader;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.group.PickLocationActivity;
import com.belrevex.moca.view.setting.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TimeSetCallback so that timeSetCallback can format a chosen time; onActivityResult
 * also calls it directly with the result from the date wheel dialog.
 */
public class GroupPublishActivity extends AbstractActivity implements TimePickerHelper.TimeSetCallback<Long>{

	/**
	 * MIME type sent with the gallery pick intent so that only images are offered.
	 */
	public static final String			IMAGE_UNSPECIFIED	= "image/*";
	private String groupID;
	/** 拍照 */
	public static final int				REQUEST_CAMERA		= 11;
	/** 本地图库 */
	public static final int				REQUEST_LOCAL		= 22;
	/** 截图 */
	public static final int				REQUEST_ZOOM		= 33;
	/**
	 * Set only from the crop screen's result and required by validation; it is sent as one of the
	 * two files in the upload.
	 */
	private String						groupAvatarPath;	// 选取的群头像文件的绝对路径
	private ImageView					avatarImageView;
	private TextView						nameTitleTextView ;// 活动名字标题
	private TextView						dateTitleTextView ;// 活动日期标题
	private TextView						timeTitleTextView ;// 活动时间标题
	private TextView						addressTitleTextView;// 活动地址标题
	private TextView						nameTextView ;// 活动名字
	private TextView						timeTextView ;// 活动时间
	private TextView						addressTextView;// 活动地址
	private TextView						costTextView;// 消费
	private TextView						descTextView ;// 介绍
	private TextView						limitTextView;// 限制
	private TextView						contactTextView;// 联系方式
	private TextView						publicTextView;// 发布
	/**
	 * Set by createImageFile before the camera starts, because the camera writes to the file given
	 * in EXTRA_OUTPUT; handleCameraPhoto reads it back.
	 */
	private String mCurrentPhotoPath = null;
	private Context						context			= this;
	/**
	 * Zero is also Message's default what, so any upload run that never sets what is reported as
	 * this error.
	 */
	private static final int			GROUP_ACTIVITIES_ERROR	= 0;
	private static final int			GROUP_ACTIVITIES_SUCCESS	= 1;
	private String						groupId;							// 群id
	private String						uid;						// 用户id
	private String 						activitiesName;
	private String 						activitiesIntroduce;
	/**
	 * Written by the worker thread before it sends its message, then read on the main thread when
	 * the invite dialog opens.
	 */
	private String 						actID;
	private String						beginTime;
	private String 						address;
	private String 						costMale;
	private String 						costFemale;
	/**
	 * Either "0" or "1", the index of the item picked in onSetLimit.
	 */
	private String 						limitType;
	/**
	 * Comma-joined phone strings, rebuilt from contactList each time publishing starts.
	 */
	private String 						contact;
	private String						mapPath;//位置的图片路径
	/**
	 * Latitude and longitude are kept as decimal strings because the upload takes only string
	 * fields.
	 */
	private String 						lat;
	private String 						lng;
	private String						cityName;
	private String						cityCode;
	private String 						applType;
	// 通讯录
	private ArrayList<Contact>			contactList;
	/**
	 * Every request code, including the three public ones, must differ, because onActivityResult
	 * tests each one with its own if.
	 */
	private static final int			NAME_REQUEST_CODE		= 100;
	private static final int			INTRODUCE_REQUEST_CODE	= 300;
	private static final int			REQUEST_LOCATION	= 400;
	private static final int			COST_REQUEST_CODE	= 600;
	private static final int			CONTACT_REQUEST_CODE	= 500;
	private static final int			TYPE_REQUEST_CODE	= 700;
	private static final int			DATETIME_REQUEST_CODE	= 800;
	/**
	 * Display text only, with one "name  phone" entry per line; the uploaded value is contact.
	 */
	private StringBuilder 				contactSbuilder;
	/**
	 * Created while the activity is built, so it runs on the main thread; each message first
	 * closes the progress dialog opened in publicActivitties.
	 */
	private Handler	mHandler	= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case GROUP_ACTIVITIES_ERROR:
				ToastUtil.showToast("提交失败", context);
				break;
			case GROUP_ACTIVITIES_SUCCESS:
				GroupActivitiesDialog.showInviteDialog(GroupPublishActivity.this, groupId, actID).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_activities_publish_activity);
		// The views must be found before initView, because initTitle sets a listener on
		// publicTextView.
		findView();
		initData();
		initView();
	}
	private void initView() {
		initTitle();
	}
	private void initData() {
		// Throws if the intent has no extras; the group id arrives under this key.
		groupId = getIntent().getExtras().getString("group_profile_info_id"); 
    	uid = userMediator.getCurrentUser().getUid();
	}
	private void findView() {
		avatarImageView = (ImageView) findViewById(R.id.group_activities_image);
		nameTitleTextView = (TextView) findViewById(R.id.group_activities_name_textview);
		dateTitleTextView= (TextView) findViewById(R.id.group_activities_date_textview);
		timeTitleTextView= (TextView) findViewById(R.id.group_activities_time_textview);
		addressTitleTextView= (TextView) findViewById(R.id.group_activities_address_textview);
		nameTextView = (TextView) findViewById(R.id.group_activities_nickname_txt);
		timeTextView = (TextView)findViewById(R.id.group_activities_time_txt);
		addressTextView= (TextView) findViewById(R.id.group_activities_address_txt);
		costTextView =(TextView) findViewById(R.id.group_activities_cost_txt) ;
		descTextView = (TextView) findViewById(R.id.group_activities_introduce_txt);
		limitTextView = (TextView) findViewById(R.id.group_activities_limit_txt);
		contactTextView = (TextView) findViewById(R.id.group_activities_contact_txt);
		publicTextView = (TextView) findViewById(R.id.title_bar_rightTextview);
	}
	private void initTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		titleTextView.setText("发布活动");
		publicTextView.setText("发布");
		publicTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publicActivitties();
			}
		});
	}
	
	public void onClickBack(View v){
		finish();
	}
	
	/**
	 * The same screen is used for the name and the introduction. Each passes its current text so
	 * it can be edited.
	 */
	public void onSetGroupName(View v) {
		Intent intent = new Intent(context, GroupActivitiesNameActivity.class);
		intent.putExtra("FROM_ACTIVITIES_TYPE", GroupActivitiesNameActivity.FROM_ACTIVITIES_NAME_TYPE);
		intent.putExtra("DATA_NAME", activitiesName);
		startActivityForResult(intent, NAME_REQUEST_CODE); 
	}		
	
	public void onSetGroupIntroduce(View v) {
		Intent intent = new Intent(context, GroupActivitiesNameActivity.class);
		intent.putExtra("FROM_ACTIVITIES_TYPE", GroupActivitiesNameActivity.FROM_ACTIVITIES_INTRODUCE_TYPE);
		intent.putExtra("DATA_INTRODUCE", activitiesIntroduce);
		startActivityForResult(intent, INTRODUCE_REQUEST_CODE);
	}		
	public void onPickLocation(View v) {
		Intent intent = new Intent(context, PickLocationActivity.class);
		intent.putExtra("FROM", PickLocationActivity.FROM_LOCATION_ACTIVITY_MSG);
		startActivityForResult(intent, REQUEST_LOCATION);
	}	
	// 消费
	public void onSelectCost(View v) {
		Intent costIntent = new Intent(context,CostWheelViewDialog.class);
		startActivityForResult(costIntent, COST_REQUEST_CODE);
	}	
	
	// 类型
	public void onSelectType(View v) {
		Intent costIntent = new Intent(context,TypeWheelViewDialog.class);
		startActivityForResult(costIntent, TYPE_REQUEST_CODE);
	}
	
	// 时间
	public void onSelectTime(View v) {
		Intent costIntent = new Intent(context,DateWheelViewDialog.class);
		startActivityForResult(costIntent, DATETIME_REQUEST_CODE);
	}
	
	public void onSetLimit(View v) {
		// The item index becomes limitType, so the first option gives "0" and the second gives
		// "1".
		final String limitStr[] = {"仅限群组内成员","所有人都可报名"};
		new AlertDialog.Builder(this).setItems(limitStr, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				limitTextView.setText(limitStr[which]);
				limitType  = String.valueOf(which);
			}
		}).create().show();

	}		
	public void onSetContact(View v) {
		Intent intent = new Intent(context, GroupActivitiesContactActivity.class);
		// The list is passed only when it has entries, so the contact screen can show the current
		// choices again.
		if (contactList != null && contactList.size() > 0) {
			intent.putExtra("CONTACT_LIST", contactList);
		}
		startActivityForResult(intent, CONTACT_REQUEST_CODE);
	}		
	/**
	 * Does the same as the title bar's publish button.
	 */
	public void onPublishActivities(View v) {
		publicActivitties();
	}		
	/**
	 * Builds the comma-joined contact field before validating, so a chosen contact list satisfies
	 * the contact check.
	 */
	private void publicActivitties() {
		StringBuilder contactBuilder = new StringBuilder() ;
		// With contacts that give "a" and "b", the builder holds "a,b,", and the substring drops
		// the last comma to give "a,b". With no contacts, contact keeps its earlier value.
		if (contactList != null && contactList.size() >0 ) {
			for (int i = 0; i < contactList.size(); i++) {
				Contact contactStr = contactList.get(i);
				contactBuilder.append(contactStr.contact2PhoneString()+","); 
			}
			String contactS = contactBuilder.toString();
			contact = contactS.substring(0,contactS.length() - 1);
		}
		// The progress dialog opens only after validation passes, so the handler that closes it
		// always has one open.
		if (checkGroupActivititeseInfo()) { 
			ProgressDialogHelper.show("正在申请,请稍后", this);
			MainApplication.getExecutorService().submit(new PublishActivityInfoRunnable());
		}
	}

	public void onUploadAvatar(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.upload_avatar, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 手机相册
					// ACTION_PICK on MediaStore's external images opens a gallery picker; its
					// result comes back as REQUEST_LOCAL.
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
					startActivityForResult(intent, REQUEST_LOCAL);
					break;
				case 1:// 相机拍摄
					dispatchTakePictureIntent();
					break;
				}
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void handleCameraPhoto() {
		// Null when createImageFile failed, and then the crop step is skipped.
		if (mCurrentPhotoPath != null) {
			// 裁剪相机拍摄的照片
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("path", mCurrentPhotoPath);
			startActivityForResult(intent, REQUEST_ZOOM);
		}
	}
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// On failure photoFile stays null, so the camera is not launched.
				Log.e("dispatchTakePictureIntent", ex.getMessage());
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_CAMERA);
			}
		}
	}
	/**
	 * 获取手机相册中的图片文件路径
	 * 
	 * @param data
	 */
	private void handleLocalPhoto(Intent data) {
		Uri uri = data.getData();
		String path = null;
		// The path is first looked up through the MediaStore DATA column. If that gives nothing,
		// the URI's own path is used instead.
		if (uri != null) {
			path = getPathFromUri(uri);
		}
		if (path == null && uri != null) {
			path = uri.getPath();
		}

		if (path == null) {
			ToastUtil.showToast("文件未找到", this);
		} else {
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, REQUEST_ZOOM);
		}

	}
	private String getPathFromUri(Uri uri) {
		Cursor cursor = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
		String path = null;
		if (cursor != null) {
			try {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// getColumnIndex returns -1 when the column is missing, and moveToFirst fails on
				// an empty cursor; either way path stays null.
				if (column_index >= 0 && cursor.moveToFirst()) {
					path = cursor.getString(column_index);
				}
			} finally {
				// The cursor is closed in finally, so it is closed even if reading throws.
				cursor.close();
			}
		}
		return path;
	}
	private File createImageFile() throws IOException {
		// createTempFile adds random characters between the prefix and ".jpg", so two photos taken
		// in the same second get different names.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG" + timeStamp;
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!storageDir.exists()) {
			// Creates the public Pictures directory when it is missing, before the temp file is
			// made in it.
			storageDir.mkdirs();
		}
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);

		// Recorded before returning so that handleCameraPhoto can find the photo once the camera
		// reports back.
		mCurrentPhotoPath = image.getAbsolutePath();

		return image;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled picker leaves every field as it was.
		if (resultCode == RESULT_OK) {
			if (resultCode == RESULT_CANCELED) {// 取消
				return;
			}
			// The camera and gallery results each lead to CropActivity, whose own result then
			// comes back as REQUEST_ZOOM.
			if (requestCode == REQUEST_CAMERA) {// 拍摄获取
				handleCameraPhoto();
			}
			
			if (requestCode == REQUEST_LOCAL) {// 相册获取
				handleLocalPhoto(data);
			}
			
			if (requestCode == REQUEST_ZOOM && resultCode == RESULT_OK) {
				groupAvatarPath = data.getStringExtra("path");
				// A plain file path parses into a Uri with no scheme, and setImageURI loads it
				// from that path.
				Uri uri = Uri.parse(groupAvatarPath);
				avatarImageView.setImageURI(uri);
			}
			
			if(requestCode == NAME_REQUEST_CODE){
				activitiesName = data.getStringExtra("RESULT_DATA");
				nameTitleTextView.setText(activitiesName);
				nameTextView.setText(activitiesName);
			}else if(requestCode == INTRODUCE_REQUEST_CODE){
				activitiesIntroduce = data.getStringExtra("RESULT_DATA");
				descTextView.setText(activitiesIntroduce);
			}
			if (requestCode == REQUEST_LOCATION) {
				String BDAddress = data.getStringExtra("address");
				// Concatenation turns the double into a string, such as "0.0" when the extra is
				// missing.
				lat = data.getDoubleExtra("Latitude", 0) + "";
				lng = data.getDoubleExtra("Longitude", 0) + "";
				mapPath = data.getStringExtra("path");
				cityName = data.getStringExtra("city_name");
				cityCode = data.getStringExtra("city_code");
				// An empty address leaves the earlier address and labels in place, while the
				// coordinates, map image and city are still replaced.
				if (StringUtil.isNotEmpty(BDAddress)) {
					address = BDAddress;
					addressTitleTextView.setText(BDAddress) ;
					addressTextView.setText(BDAddress) ;
				}
			}
			if (requestCode == CONTACT_REQUEST_CODE) {
				// For contacts (A, 1) and (B, 2), the loop below builds "A  1\nB  2", with no
				// newline after the last entry.
				contactList = (ArrayList<Contact>)data.getSerializableExtra("CONTACT_LIST");
				applType = data.getStringExtra("PULBIC_PHONE_PRI");
				contactSbuilder = new StringBuilder();
				for (int i = 0; i < contactList.size(); i++) {
					Contact cont = contactList.get(i);
					String name = cont.getName() + "  " + cont.getPhone();
					if (i == contactList.size() -1) {
						contactSbuilder.append(name);
					} else {
						contactSbuilder.append(name + "\n");
					}
				}
				contactTextView.setText(contactSbuilder.toString());
			}
			if (requestCode == COST_REQUEST_CODE) {
				costMale = data.getStringExtra("cost_male");
				costFemale = data.getStringExtra("cost_female");
				// getCostStr also changes the "免费" value to "0" in the fields, so the upload sends
				// a number.
				costTextView.setText(getCostStr());
			}
			if (requestCode == DATETIME_REQUEST_CODE) {
				// Falls back to 0L when the dialog returned no "act_date".
				timeSetCallback(data.getLongExtra("act_date", 0L));
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs on an executor thread and reads fields that the main thread set before submitting it.
	 */
	private class PublishActivityInfoRunnable implements Runnable {
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			try {
				
				String url = ApiEndpoints.getCreateActivityUrl();
				// Keys and values are paired by position, 15 of each, so both arrays must be
				// changed together in the same order.
				String[] fieldkeys = new String[] { "group_id", "uid", "begin_time", "name", "desc", "lng", "lat",
						"location", "cost_female", "cost_male", "contact_way", "limit_type" ,"city_name","city_code","appl_type"};
				String[] fieldValues = new String[] { groupId, uid, beginTime, activitiesName, activitiesIntroduce, lng, lat, address,
						costFemale, costMale, contact, limitType,cityName,cityCode,applType };
				String response = FileUploader.upload(url, groupAvatarPath,mapPath,fieldkeys,fieldValues);
				JSONObject json = new JSONObject(response);
				// The "data" member holds JSON text, which is parsed a second time to reach
				// act_id.
				String result = json.optString("data");
				JSONObject objc = new JSONObject(result);
				actID = objc.optString("act_id");
				// The new activity id is also saved in PreferenceStore under "act_id".
				PreferenceStore.putString("act_id", actID);
				msg.what = GROUP_ACTIVITIES_SUCCESS;
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (MCException e) {
				e.printStackTrace();
				msg.what = GROUP_ACTIVITIES_ERROR;
			}
			// Sent after success and after either caught failure, so the progress dialog is closed
			// in each of those cases.
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * For example, costMale "免费" gives "男  免费" and sets costMale to "0", while "50" gives "男
	 * 50元".
	 */
	private String getCostStr() {
		StringBuilder contactBuilder = new StringBuilder();
		contactBuilder.append("男  ") ;
		if ("免费".equals(costMale)) {
			costMale = "0";
			contactBuilder.append("免费");
		} else {
			contactBuilder.append(costMale+"元") ;
		}
		contactBuilder.append("    女  ") ;
		if ("免费".equals(costFemale)) {
			costFemale = "0";
			contactBuilder.append("免费");
		} else {
			contactBuilder.append(costFemale+"元") ;
		}
		return contactBuilder.toString();
	}
	@Override
	public void timeSetCallback(Long value) {
		// beginTime stores the chosen Long as a decimal string; the same value is formatted into
		// three labels.
		beginTime = value + "";
		timeTextView.setText(DateUtil.formatDate(value ) + DateUtil.formatTime(value ) );
		dateTitleTextView.setText(DateUtil.formatDate(value ) + DateUtil.formatWeekday(value ));
		timeTitleTextView.setText(DateUtil.formatTime(value ));
	}
	private boolean checkGroupActivititeseInfo() {
		// The first missing field shows a toast and the method returns false, so only one problem
		// is reported per tap.
		if (StringUtil.isEmpty(groupAvatarPath)) {
			ToastUtil.showToast(R.string.group_create_avatar_tips,context);
		} else if (TextUtils.isEmpty(activitiesName)) {
			ToastUtil.showToast("请填写活动名称", context);
		} else if (TextUtils.isEmpty(beginTime)) {
			ToastUtil.showToast("请设置活动时间", context);
		} else if (TextUtils.isEmpty(address)) {
			ToastUtil.showToast("请选择活动地点", context);
		} else if (TextUtils.isEmpty(costFemale)) {
			ToastUtil.showToast("请设置男生消费", context);
		} else if (TextUtils.isEmpty(costMale)) {
			ToastUtil.showToast("请设置女生消费", context);
		} else if (TextUtils.isEmpty(limitType)) {
			ToastUtil.showToast("请设置报名限制", context);
		} else if (TextUtils.isEmpty(contact)) {
			ToastUtil.showToast("请填写联系方式", context);
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages already queued, so a finished upload does not open the invite dialog on a
		// destroyed activity.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		
	}
}
