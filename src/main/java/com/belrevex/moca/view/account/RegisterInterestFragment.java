/*
 * Collects the profile details a new user fills in after registration: an eight-slot photo grid,
 * birthday, area, profession and labels. When the view is created, initViews (which first fills
 * the profession lookup), getData and bindData run in that order. The labels, the shared album
 * list and the text views are the state that later edits change. "Done" hands
 * UpdateUserInfoRunnable to the app executor, which reads those views, converts them to the
 * server's format and signals mHandler; either outcome opens MainActivity.
 */
package com.belrevex.moca.view.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.model.TitledItems;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.PlistParser;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.setting.DatePickerFragment;
import com.belrevex.moca.view.setting.EditProfileTagActivity;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class RegisterInterestFragment extends AbstractFragment implements
		View.OnClickListener {

	public static final String TAG = "RegisterInterestActivity";
	public static final int REQUEST_IMAGE = 1;
	public static final int REQUEST_ALBUM = 2;

	/**
	 * What codes mHandler switches on; the two update codes come from UpdateUserInfoRunnable, the
	 * delete codes expect the image path or error text in msg.obj.
	 */
	private static final int MSG_UPDATE_SUCCESS = 0;
	private static final int MSG_UPDATE_ERROR = 1;
	private static final int MSG_DELETEIMAGE_SUCCESS = 2;
	private static final int MSG_DELETEIMAGE_ERROR = 3;

	private GridView prifileView;
	private TextView tv_birthday;
	private TextView tv_area;
	private TextView tv_profession;
	private FullHeightGridView labelGridView ;
	private RelativeLayout label_hasdataLayout ;
	private RelativeLayout label_nodataLayout ;
	/**
	 * Holds the label strings; bindData, the label editor result and the submit join all read or
	 * replace its contents, and both label adapters wrap this same instance.
	 */
	private List<String> labelList = new ArrayList<String>();
	private ArrayAdapter<String> labelAdapter;
	private ArrayList<TitledItems> districtList;
	private RegisterImageAdapter imageAdapter;

	/**
	 * The one list the album adapter wraps: getAlbumImagePathList refills it in place, so
	 * notifyDataSetChanged alone refreshes the grid.
	 */
	private ArrayList<String> imagePathList;
	/**
	 * Written by the loader thread in getData and read on the UI thread by onRegisterAreaClick.
	 */
	private volatile String[] states;
	private String[] cities;
	/**
	 * Parallel to profession_int: the name at index i has code i + 1, e.g. index 10 is code 11.
	 */
	private String[] profession_str = { "计算机/互联网/通讯", "生产/工艺/制造", "商业/服务业/个体经营",
			"金融/银行/投资/保险", "文化/广告/传媒", "娱乐/艺术/表演", "医疗/护理/制药", "律师/法务",
			"教育/培训", "公务员/事业单位", "学生", "自由职业者" };
	private int[] profession_int = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, };
	private HashMap<String, Integer> professionsCon = new HashMap<String, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(loginMainActivity, "register_interest");
		return inflater.inflate(R.layout.register_interest_fragment,
				container, false);
	}

	/**
	 * Order matters: initViews must find the views before bindData fills them, and getData starts
	 * the district load that the area picker waits on.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		getData();
		bindData();
	}

	/**
	 * Shows the user's album, and if a RegisterUserBean was passed under "bundle", their birthday,
	 * labels, region and profession; without it only the album is bound.
	 */
	private void bindData() {
		User model = userMediator.getUser();
		if (model != null) {
			ArrayList<String> imagePathList = model.getFileList();
			if (imagePathList == null) {
				imagePathList = new ArrayList<String>();
			}
			// The returned list is the imagePathList field, not this local, so the adapter and
			// later refills share one instance.
			imagePathList = getAlbumImagePathList(imagePathList);
			this.imageAdapter = new RegisterImageAdapter(loginMainActivity,
					imagePathList);
			prifileView.setAdapter(imageAdapter);
			prifileView
					.setOnItemClickListener(gridviewItemClickListener);
			Bundle mBundle = getArguments();
			if (mBundle != null) {
				RegisterUserBean registerUserBean = (RegisterUserBean) mBundle
						.getSerializable("bundle");
				if (registerUserBean != null) {
					String birthday = registerUserBean.getBirthday();
					if (StringUtil.isNotEmpty(birthday)) {
						// Keeps the text from the first dash on, e.g. "1994-07-18" gives "-07-18",
						// which is what getConstellation receives.
						String main_day = birthday.substring(
								birthday.indexOf("-"), birthday.length());
						tv_birthday.setText(birthday + "  "
								+ StringUtil.getConstellation(main_day));
					}
					String labels = model.getLabels();
					if(StringUtil.isNotEmpty(labels)){
						labelList.clear();
						String[] labelArr = null ;
						// A value without commas is a single label, e.g. "music" gives one entry
						// while "music,travel" gives two.
						if(labels.contains(",")){
							labelArr = labels.split(",");
							for( String str : labelArr ){
								labelList.add(str);
							}
						}else{
							labelList.add(labels);
						}
					}
					labelAdapter = new ArrayAdapter<String>(
							loginMainActivity, R.layout.label_grid_item_mine_profile,
							R.id.label_textview, labelList);
					labelGridView.setAdapter(labelAdapter);
					// Swaps between the label grid and the empty placeholder, which is itself
					// clickable to open the editor.
					if( labelList != null && labelList.size() > 0 ){
						label_hasdataLayout.setVisibility(View.VISIBLE);
						label_nodataLayout.setVisibility(View.GONE);
					}else{
						label_hasdataLayout.setVisibility(View.GONE);
						label_nodataLayout.setVisibility(View.VISIBLE);
					}
					tv_area.setText(StringUtil.trimOrEmpty(model.getRegion()));
					String professionCode = model.getCareer();
					if (StringUtil.isNotEmpty(professionCode)) {
						int code = Integer.valueOf(professionCode);
						// career codes are 1-based
						if (code <= profession_str.length && code > 0) {
							tv_profession.setText(profession_str[code - 1]);
						}
					}
				}
			}
		}
	}

	/**
	 * Fills the name-to-code map that UpdateUserInfoRunnable uses to turn the chosen profession
	 * back into a code; it is only filled when a user exists.
	 */
	private void initValues() {
		User userModel = userMediator.getUser();
		if (userModel != null) {
			String uid = userModel.getUid();
			PreferenceStore.putString(uid, "profile", "INTER_PROFILE");
			for (int i = 0; i < profession_str.length; i++) {
				professionsCon.put(profession_str[i], profession_int[i]);
			}
		}
	}

	/**
	 * Both label areas and the empty placeholder open the same editor through onClick.
	 */
	private void initViews(View view) {
		initValues();
		prifileView = (GridView) view.findViewById(R.id.profile_inter_gridview);
		tv_birthday = (TextView) view.findViewById(R.id.register_birthday);
		tv_area = (TextView) view.findViewById(R.id.register_area);
		tv_profession = (TextView) view.findViewById(R.id.register_progession);
		labelGridView = (FullHeightGridView)view.findViewById(R.id.register_label_grid);
		label_hasdataLayout = (RelativeLayout)view.findViewById(R.id.label_rela_hasdata);
		label_nodataLayout = (RelativeLayout)view.findViewById(R.id.label_rela_nodata);
		view.findViewById(R.id.register_birthday_rela).setOnClickListener(this);
		view.findViewById(R.id.register_area_rela).setOnClickListener(this);
		view.findViewById(R.id.register_profession_rela).setOnClickListener(
				this);
		view.findViewById(R.id.label_rela_nodata).setOnClickListener(this);
		view.findViewById(R.id.register_done).setOnClickListener(this);
		view.findViewById(R.id.label_data_linear).setOnClickListener(this);
	}

	/**
	 * Removes one path from the saved user's file list, persists it and refills the padded grid;
	 * nothing happens when there is no user or no file list.
	 */
	private void updateAlbumView(String imagePath) {
		User model = userMediator.getUser();
		if (model != null) {
			ArrayList<String> fileList = model.getFileList();
			if (fileList != null) {
				fileList.remove(imagePath);
				model.setFileList(fileList);
				userMediator.saveUser(model);
				imagePathList = getAlbumImagePathList(fileList);
				imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Copies list into the shared field and pads it to eight slots: real paths first, then one
	 * "camera_default" slot if under eight, then "default" fillers, so 3 photos give 3 + 1 + 4 =
	 * 8. With 8 or more photos no camera slot is added and nothing is padded.
	 */
	private ArrayList<String> getAlbumImagePathList(ArrayList<String> list) {
		if (imagePathList == null) {
			imagePathList = new ArrayList<String>();
		}
		imagePathList.clear();
		imagePathList.addAll(list);
		if (imagePathList.size() < 8
				&& !imagePathList.contains("camera_default")) {
			imagePathList.add("camera_default");
		}
		while (imagePathList.size() < 8) {
			imagePathList.add("default");
		}
		return imagePathList;
	}

	/**
	 * Appends a captured photo to the saved user's file list and refreshes the grid; it expects a
	 * current user.
	 */
	public void onClickAddImage(String mCaptureImagePath) {
		// 将拍照获取的图片加入缓存和更新UI
		User model = userMediator.getUser();
		ArrayList<String> fileList = model.getFileList();
		if (fileList == null) {
			fileList = new ArrayList<String>();
		}
		fileList.add(mCaptureImagePath);
		model.setFileList(fileList);
		userMediator.saveUser(model);
		imagePathList = getAlbumImagePathList(fileList);
		imageAdapter.notifyDataSetChanged();
	}

	private void onRegisterBirthdayClick() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 1990);
		// Calendar months start at 0, so the picker opens on 1 February 1990.
		cal.set(Calendar.MONTH, 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		DatePickerFragment dateFragment = DatePickerFragment
				.newInstance(cal.getTimeInMillis(),
						new DatePickerFragment.IDateSet() {

							@Override
							public void dateSetCallback(String dateString) {
									// Same birthday-and-sign format as bindData, which the submit
									// later splits back at the first space.
									String main_day = dateString.substring(
											dateString.indexOf("-"),
											dateString.length());
									tv_birthday.setText(dateString + "  "
											+ StringUtil.getConstellation(main_day));
							}
						});
		dateFragment.show(loginMainActivity.getSupportFragmentManager(),
				"datePicker");
	}

	/**
	 * Sends the current labels, if any, to the editor; request code 11 is the one onActivityResult
	 * checks for labels.
	 */
	private void onRegisterLabelClick() {
		Intent intent = new Intent(loginMainActivity ,
				EditProfileTagActivity.class);
		if (labelList != null
				&& labelList.size() > 0) {
			intent.putStringArrayListExtra("labelList",
					(ArrayList<String>) labelList);
		}
		loginMainActivity.startActivityForResult(intent, 11);
	}

	/**
	 * Code 11 replaces the labels with the editor's list, or shows the placeholder when it comes
	 * back empty; the image viewer's result drops one path from the album.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			if(data != null ){
				if(labelList != null ){
					labelList.clear();
				}
				List<String> labelTags = data.getStringArrayListExtra("labelList");
				if( labelTags != null && labelTags.size() > 0 ){
					label_hasdataLayout.setVisibility(View.VISIBLE);
					label_nodataLayout.setVisibility(View.GONE);
					labelList.clear();
					for (int i = 0; i < labelTags.size(); i++) {
						labelList.add(labelTags.get(i));
					}
					// The adapter only exists if bindData reached the label step; otherwise one is
					// created here on the shared labelList.
					if (labelAdapter == null) {
						labelAdapter = new ArrayAdapter<String>(
								loginMainActivity,
								R.layout.label_grid_item_mine,
								R.id.label_textview, labelList);
						labelGridView.setAdapter(labelAdapter);
					} else {
						labelAdapter.notifyDataSetChanged();
					}
				}else{
					label_hasdataLayout.setVisibility(View.GONE);
					label_nodataLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// PROFILE_REQUEST opens the image viewer, and its PROFILE_RESULT carries the
		// path of an image to drop from the album.
		if (requestCode == ViewImagesChatActivity.PROFILE_REQUEST
				&& resultCode == ViewImagesChatActivity.PROFILE_RESULT) {
			String imagePath = data.getStringExtra("imagePath");
			if (imagePath != null && !imagePath.equals("")) {
				updateAlbumView(imagePath);
			}
		}
	}

	/**
	 * Two-step picker: a province list, then that province's cities, setting the area text to
	 * "province city".
	 */
	public void onRegisterAreaClick() {
		// Returns silently until getData has both lists, which may still be loading on its own
		// thread.
		if (null == states || null == districtList)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(loginMainActivity);
		builder.setItems(states, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// states was built from districtList in the same order, so which selects the
				// matching city list.
				String str_area1 = states[which];
				ArrayList<String> cityList = districtList.get(which)
						.getItems();
				cities = new String[cityList.size()];
				for (int i = 0; i < cityList.size(); i++) {
					cities[i] = cityList.get(i);
				}
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						loginMainActivity);
				builder1.setItems(cities, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str_area2 = cities[which];
						String str_area = str_area1 + " " + str_area2;
						tv_area.setText(str_area);
					}
				});
				builder1.show();
			}
		});
		builder.create().show();
	}

	/**
	 * Only the display name is set; the submit maps it back to a code through professionsCon.
	 */
	private void onRegisterProfessionClick() {
		new AlertDialog.Builder(loginMainActivity).setItems(profession_str,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_profession.setText(profession_str[which]);
					}
				}).create().show();
	}

	/**
	 * ClickFilter drops rapid repeat taps so only one update is queued.
	 */
	private void onClickSkip() {
		if (ClickFilter.isFastClick()) {
			return;
		}
		// 更新用户信息并跳转至主页
		ProgressDialogHelper.show(getString(R.string.common_wait),
				loginMainActivity);
		MainApplication.getExecutor().submit(new UpdateUserInfoRunnable());
	}

	/**
	 * Uses the district list cached by userMediator when present; otherwise parses the bundled
	 * citylist.plist on a new thread and caches it there.
	 */
	private void getData() {
		districtList = userMediator.getDistrictList();
		if (districtList != null) {
			states = new String[districtList.size()];
			for (int i = 0; i < districtList.size(); i++) {
				states[i] = districtList.get(i).getTitle();
			}
			return;
		}
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream inputStream = null;
				try {
					inputStream = getResources().getAssets().open(
							"citylist.plist");
					districtList = PlistParser.parse(inputStream);
					userMediator.saveDistrictList(districtList);
					String[] names = new String[districtList.size()];
					for (int i = 0; i < districtList.size(); i++) {
						names[i] = districtList.get(i).getTitle();
					}
					// The names are filled in a local array first and published last, so the UI
					// thread never sees a partly filled states array.
					states = names;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		t.start();
	}

	/**
	 * Routes each clickable row to its handler; both label views open the same editor.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_birthday_rela:
			onRegisterBirthdayClick();
			break;
		case R.id.register_area_rela:
			onRegisterAreaClick();
			break;
		case R.id.register_profession_rela:
			onRegisterProfessionClick();
			break;
		case R.id.label_rela_nodata:
		case R.id.label_data_linear:
			onRegisterLabelClick();
			break;
		case R.id.register_done:
			onClickSkip();
			break;
		default:
			break;
		}
	}

	/**
	 * Slot paths come from getAlbumImagePathList: the camera slot starts an upload, filler slots
	 * do nothing, and a photo opens the viewer.
	 */
	private AdapterView.OnItemClickListener gridviewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String imagePath = (String) parent.getAdapter().getItem(position);
			// Checked before "default" because "camera_default" also contains "default".
			if (imagePath.contains("camera_default")) {
				loginMainActivity.onRegisterUploadClick(userMediator.getUid(), mapLocMediator.getLocation());
			} else if (imagePath.contains("default")) {
				return;
			}else{
				// Real photos come first in the grid, so position is also the photo's index in
				// fileList and is passed as showIndex.
				ArrayList<String> fileList = userMediator.getUser().getFileList();
				String[] imageUrlList = new String[fileList.size()];
				for (int i = 0; i < fileList.size(); i++) {
					imageUrlList[i] = fileList.get(i);
				}
				Intent intent = new Intent(loginMainActivity , ViewImagesChatActivity.class);
				intent.putExtra("images", imageUrlList);
				intent.putExtra("showIndex", position);
				intent.putExtra("uid", userMediator.getUid());
				intent.putExtra("did", "");
				intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_PROFILE);
				startActivityForResult(intent, ViewImagesChatActivity.PROFILE_REQUEST);
			}
		}
	};

	/**
	 * Runs on the executor, reads the form from the text views, sends it through
	 * userMediator.updateUserInfo with the user's existing signature and nickname, then posts the
	 * outcome to mHandler.
	 */
	private class UpdateUserInfoRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// 对用户信息进行更新,获取需要更新的数据
				String region = tv_area.getText().toString().trim();
				String career = tv_profession.getText().toString().trim();
				// The row shows "1994-07-18  巨蟹座"; the date before the sign is sent.
				String birthday = tv_birthday.getText().toString().trim().split(" ")[0];

				// An empty profession stays 0 and is sent as an empty string; otherwise the name
				// is turned into its code, e.g. the fifth name gives "5".
				int profess_id = 0;
				if (StringUtil.isNotEmpty(career)) {
					profess_id = professionsCon.get(career);
				}
				career = (profess_id == 0 ? "" : String.valueOf(profess_id));

				// Joins labels with commas and no trailing one, e.g. [a, b, c] gives "a,b,c".
				StringBuffer labelbuff = new StringBuffer();
				for (int k = 0; k < labelList.size(); k++) {
					if( k != labelList.size()-1){
						labelbuff.append(labelList.get(k)).append(",");
					}else{
						labelbuff.append(labelList.get(k));
					}
				}
				User userBean = userMediator.getUser();
				userMediator.updateUserInfo(userBean.getUid(),
						userBean.getSignature(), userBean.getNickName(),
						birthday, region, career, labelbuff.toString());
				mHandler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_UPDATE_ERROR);
			}
		}
	}

	/**
	 * Created with no looper argument, so messages run on the thread that constructed the
	 * fragment, where view and activity calls belong.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so every message closes the progress dialog.
			ProgressDialogHelper.dismiss();
			switch (msg.what) {
			case MSG_UPDATE_SUCCESS: // 更新成功
				ProgressDialogHelper.dismiss();
				loginMainActivity.startActivity(new Intent(
						loginMainActivity, MainActivity.class));
				loginMainActivity.finish();
				break;
			case MSG_UPDATE_ERROR: // 更新失败
				ProgressDialogHelper.dismiss();
				ToastUtil.showToast("图片上传失败", loginMainActivity);
				loginMainActivity.startActivity(new Intent(
						loginMainActivity, MainActivity.class));
				loginMainActivity.finish();
				break;
			// Refreshes the album without the deleted path carried in msg.obj.
			case MSG_DELETEIMAGE_SUCCESS:
				ToastUtil.showToast("删除成功", loginMainActivity);
				String delImagePath = (String) msg.obj;
				updateAlbumView(delImagePath);
				break;

			case MSG_DELETEIMAGE_ERROR:
				String error = (String) msg.obj;
				ToastUtil.showToast(error, loginMainActivity);
				break;
			}
		};
	};
}
