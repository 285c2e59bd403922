/*
 * Collects the profile fields for a new account (nickname, birthday, sex, agreement checkbox and
 * an optional local avatar) and submits the registration off the UI thread. onClickNext validates
 * the input and copies it into the RegisterUserBean taken from the fragment arguments.
 * RegisterDataRunnable then calls the user mediator on the shared executor and reports back
 * through mHandler. When the registration succeeds and a local image was chosen, the handler
 * starts an upload thread that reports to the same handler; a failed upload is handed to
 * RegisterProfileService before MainActivity opens. A Timer fades the avatar hint text in and out
 * until the view is destroyed.
 */
package com.belrevex.moca.view.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.location.AmapLocationService.LocationCallback;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.util.InputValidator;
import com.belrevex.moca.util.BitmapUtil;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.util.FileUploader;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.setting.DatePickerFragment;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterProfileFragment extends AbstractFragment
		implements OnClickListener, OnCheckedChangeListener, LocationCallback {
	
	private EditText nicknameEditText;
	private EditText birthdayEditText;
	private ImageView avatarImageView;
	private TextView avatarTextView;
	private RadioGroup sexRadioGroup;
	private RadioButton maleButton;
	private RadioButton femaleButton;
	private CheckBox checkBox;
	
	protected static final String TAG = "RegisterProfileActivity";
	
	/**
	 * Flips on each timer tick to alternate fade-out and fade-in, and is only read or written
	 * inside runOnUiThread.
	 */
	private boolean change = false;
	
	private Timer timer;
	
    /**
     * Values of RegisterUserBean.getFromFlag. The registration methods send fromFlag + 1, so
     * telephone is sent as 1, QQ as 2 and Sina as 3.
     */
    public static final int REGISTER_TYPE_TELPEPHONE = 0;
    public static final int REGISTER_TYPE_QQ = REGISTER_TYPE_TELPEPHONE + 1;
    public static final int REGISTER_TYPE_SINA = REGISTER_TYPE_TELPEPHONE + 2;
	
    private TextView tv_underLine;
    private ImageView img_checked;
    private RegisterUserBean registerUserBean;
    
    private LocationInfo locationInfo;

	private boolean isAgree;
    private String imagePath;
    /**
     * Message codes for mHandler: the registration codes are sent by RegisterDataRunnable and the
     * avatar codes by upload().
     */
    private static final int MSG_REGISTER_SUCCESS = 0;
    private static final int MSG_REGISTER_ERROR = 1;
    private static final int AVATAR_UPLOAD_SUCCESS = 2;
    private static final int AVATAR_UPLOAD_ERROR = 3;
    
    private int fromFlag;
    
    /**
     * Built without a Looper argument, so it binds to the thread that creates the fragment and
     * runs these branches there. This lets the worker threads deliver results that touch dialogs
     * and start activities. The progress dialog shown in onClickNext stays up until one of these
     * branches dismisses it; when a local avatar was chosen, it stays up through the upload.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case MSG_REGISTER_SUCCESS:
				
				// The success message alone does not prove an account exists; a non-null current
				// user is what decides success here.
				if (userMediator.getCurrentUser() != null) {
					ToastUtil.showToast("\u6ce8\u518c\u6210\u529f",loginMainActivity);
					LogUtil.info("---------------------imagePath:" + imagePath);
					//注册成功后如果选择了本地头像，就上传头像
					if(StringUtil.isNotEmpty(imagePath)){
						upload(imagePath);
					}else{
						ProgressDialogHelper.dismiss();
						registerIntent();
					}
				} else {
					ProgressDialogHelper.dismiss();
					ToastUtil.showToast("\u6ce8\u518c\u5931\u8d25",loginMainActivity);
				}
				
				break;
			case MSG_REGISTER_ERROR:
				ProgressDialogHelper.dismiss();
				ToastUtil.showToast((String) msg.obj,loginMainActivity);
				break;
			case AVATAR_UPLOAD_SUCCESS:
				ProgressDialogHelper.dismiss();
				registerIntent();
				break;
			// A failed upload does not block entry: the image path goes to RegisterProfileService
			// for another attempt in the background, and MainActivity opens anyway.
			case AVATAR_UPLOAD_ERROR:
				ProgressDialogHelper.dismiss();
				Intent service = new Intent(loginMainActivity,RegisterProfileService.class);
				service.putExtra("imagePath", imagePath);
				loginMainActivity.startService(service);
				registerIntent();
				break;

			default:
				break;
			}
    	};
    };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		MobclickAgent.onEvent(loginMainActivity, "register_profile");
		BehaviorStatistics.getInstance(loginMainActivity).addRecord(1,
				EventNames.appearRegisterInfo);
		return inflater.inflate(R.layout.register_profile_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops the blink task, so it no longer posts animations on avatarTextView once
		// the view is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroyView();
	}

	
    private void initView(View view){
    	nicknameEditText = (EditText) view.findViewById(R.id.register_nickname);
		birthdayEditText = (EditText) view.findViewById(R.id.register_birthday);
		avatarImageView = (ImageView) view.findViewById(R.id.register_image_head);
		avatarTextView = (TextView) view.findViewById(R.id.register_text_head);
		sexRadioGroup = (RadioGroup) view.findViewById(R.id.profile_radio_group);
		maleButton = (RadioButton) view.findViewById(R.id.radio_male);
		femaleButton = (RadioButton) view.findViewById(R.id.radio_female);
		checkBox = (CheckBox) view.findViewById(R.id.register_check_arg);
		TextView  title = (TextView)view.findViewById(R.id.title_bar_centerTextview);
		title.setText("\u8bbe\u7f6e\u4e2a\u4eba\u4fe1\u606f");
		
		this.tv_underLine = (TextView) view.findViewById(R.id.tv_underline);
		tv_underLine.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_underLine.getPaint().setAntiAlias(true); // 抗锯齿
		
		view.findViewById(R.id.send_register_profile).setOnClickListener(this);
		
		checkBox.setOnCheckedChangeListener(this);
	    tv_underLine.setOnClickListener(this);
	    birthdayEditText.setOnClickListener(this);
	    
	    setTextAnim();
	    
	    initData();
	    
		// The prefilled birthday means the empty-birthday check in onClickNext only fails if the
		// user clears the field.
		birthdayEditText.setText("1991-01-01");
		nicknameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only shows a toast once the text reaches 10 characters; the text itself is not
				// cut here.
				if(s.length() >= 10){
					ToastUtil.showToast("\u5185\u5bb9\u957f\u5ea6\u8fbe\u5230\u9650\u5b9a\u503c",getActivity());
				}
			}
		});
	}
    
    private void registerIntent(){
    	Intent it = new Intent(loginMainActivity, MainActivity.class);
		loginMainActivity.startActivity(it);
    }
    
    /**
     * Reads the current user's uid on the worker thread, so it relies on MSG_REGISTER_SUCCESS
     * having already confirmed that a current user exists. The city comes from the last successful
     * onLocationGetCallBack and is empty if none arrived.
     */
    private void upload(final String path) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String url = ApiEndpoints.getUpdateAvatarUrl();
				String userId = userMediator.getCurrentUser().getUid();
				
				String location = "";
				if (locationInfo != null) {
					location = locationInfo.getCity();
				}
				
				try {
					result = FileUploader.uploadFile(url, path, new String[]{"uid", "location", "photo"},
							new String[]{userId, location, "image.jpeg"});
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(AVATAR_UPLOAD_ERROR, e.getMessage()));
					return;
				}
				
				String avatarName = json2ImageName(result);
				
				// Storing the server's avatar name on the current user lets later screens show the
				// uploaded image.
				if (avatarName != null) {
					userMediator.getCurrentUser().setAvatar(avatarName);
					mHandler.sendEmptyMessage(AVATAR_UPLOAD_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(AVATAR_UPLOAD_ERROR);
				}
			}
		}).start();
	}
    
    private void initData() {
    	// The arguments carry the RegisterUserBean under "bundle". onClickNext and
    	// onClickUploadAvatar call methods on registerUserBean without a null check, so the
    	// fragment needs this bean.
    	Bundle data = getArguments();
    	if(data != null){
    		registerUserBean = (RegisterUserBean) data.getSerializable("bundle");
    		if(registerUserBean != null){
    			fromFlag = registerUserBean.getFromFlag();
        		// For QQ or Sina sign-up, the third-party nickname, avatar and sex prefill the
        		// form; sex 1 checks male and any other value checks female.
        		if(fromFlag != REGISTER_TYPE_TELPEPHONE){
        			this.nicknameEditText.setText(registerUserBean.getNickName());
        			ImageManager.getInstance().displayImageAt(registerUserBean.getAvatarUrl(),avatarImageView,R.drawable.avatar_default);
        			if(registerUserBean.getSex() == 1){
        				maleButton.setChecked(true);
        			}else{
        				femaleButton.setChecked(true);
        			}
        		}
    		}
    	}
    }
	
	/**
	 * Blocks a second picker while one is open and is cleared by either the date-set callback or
	 * the close callback. If neither callback fires, the birthday field stays locked.
	 */
	boolean isLock;

	/**
	 * 点击UI生日
	 */
	private void clickBirthday() {
		if(!isLock){
			isLock = true;
			birthdayEditText.setFocusable(true);
			Calendar dateTime = Calendar.getInstance();
	        // The picker starts on 1 February 1990 (Calendar months are zero-based, so FEBRUARY is
	        // 1), not on the date shown in the field.
	        dateTime.set(Calendar.YEAR, 1990);
	        dateTime.set(Calendar.MONTH, Calendar.FEBRUARY);
	        dateTime.set(Calendar.DAY_OF_MONTH, 1);
			DatePickerFragment dpf = DatePickerFragment.newInstance(dateTime.getTimeInMillis(),
					new DatePickerFragment.IDateSet() {
						@Override
						public void dateSetCallback(String dateString) {
							birthdayEditText.setText(dateString);
							isLock = false;
						}
					});
			dpf.setiCloseCallback(new DatePickerFragment.ICloseCallback() {
				@Override
				public void close() {
					isLock = false;
				}
			});
			dpf.show(loginMainActivity.getSupportFragmentManager(), "datePicker");
		}
	}
	
	/**
	 * 头像提示文字闪烁动画
	 */
	private void setTextAnim() {
		timer = new Timer();
		// Fires first after 1 s and then every 1 s, and each alpha animation lasts exactly one
		// period. Tick 1 finds change false, sets it true and fades in; tick 2 fades out, and so
		// on.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, while view animations have to start on
				// the UI thread.
				loginMainActivity.runOnUiThread(new Runnable() {
					public void run() {
						if (change) {
							change = false;
							AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0f);
							alphaAnimation.setDuration(1000);
							avatarTextView.startAnimation(alphaAnimation);
						} else {
							change = true;
							AlphaAnimation alphaAnimation = new AlphaAnimation(0f,1.0f);
							alphaAnimation.setDuration(1000);
							avatarTextView.startAnimation(alphaAnimation);
						}
					};
				});
			}
		}, 1000, 1000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_birthday:
			clickBirthday();
			break;
		case R.id.send_register_profile:
			// Screens out rapid repeat taps so that a double tap submits the registration only
			// once.
			if(!ClickFilter.isFastClick()){
				onClickNext();
			}
			break;
		case R.id.tv_underline:
			onAgreementClick();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 点击上传头像回调
	 * 
	 */
	public void onClickUploadAvatar(String imagePath) {
		// The path is kept so that MSG_REGISTER_SUCCESS uploads the file after the account exists.
		// Blanking the bean's avatar URL makes the registration call send an empty URL instead of
		// the third-party avatar.
		this.imagePath = imagePath;
		Bitmap bitmap = BitmapUtil.decodeFile(imagePath);
		avatarImageView.setImageBitmap(bitmap);
		registerUserBean.setAvatarUrl("");
	}
	
	/**
	 * Returns data.avatar only when "result" is 1, and null for null input, any other result code
	 * or malformed JSON.
	 */
	private String json2ImageName(String res) {
		if (res == null)
			return null;

		try {
			JSONObject json = new JSONObject(res);
			int ret = json.getInt("result");
			if (ret == 1) {
				JSONObject data = json.optJSONObject("data");
				return data.optString("avatar");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
    
	
	/**
	 * 点击下一步回调
	 * 
	 */
	public void onClickNext() {
		
		BehaviorStatistics.getInstance(loginMainActivity).addRecord(1,
				EventNames.clickRegisterFinish);
		
		String nickname = nicknameEditText.getText().toString();
		String birthday = birthdayEditText.getText().toString();
		
		// 验证birthday格式
		if (InputValidator.isEmpty(birthday)) {
			ToastUtil.showToast(R.string.birthday_isnull,loginMainActivity);
			return;
		}
		if (StringUtil.isNotEmpty(nickname)) {
			String message = InputValidator.checkNickname(nickname);
			if (message != null) {
				ToastUtil.showToast(message,loginMainActivity);
				return;
			}
		}

		int sexId = sexRadioGroup.getCheckedRadioButtonId();
		
		// -1 means no radio button is checked. The whole submit path sits in the else branch, so
		// the toast needs no return.
		if (sexId == -1) {
			// 需要选择性别
			ToastUtil.showToast(R.string.register_sex_tip_pick, loginMainActivity);
		} else {
			// Reads the checkbox directly at submit time rather than relying on the value kept by
			// onCheckedChanged.
			isAgree = checkBox.isChecked();
			if(!isAgree){
				ToastUtil.showToast(R.string.register_check,loginMainActivity);
				return;
			}
			registerUserBean.setNickName(nickname);
			registerUserBean.setBirthday(birthday);
			registerUserBean.setAgree(isAgree);
			// Male is stored as 1 and female as 0, which matches initData reading 1 as male.
			registerUserBean.setSex(sexId == R.id.radio_male ? 1 : 0);
			ProgressDialogHelper.show(getString(R.string.common_wait), loginMainActivity);
			// Registration runs on the application's shared executor, and its outcome comes back
			// as a message to mHandler.
			MainApplication.getExecutor().submit(new RegisterDataRunnable());
		}
	}
	
	private class RegisterDataRunnable implements Runnable {

		@Override
		public void run() {
			try {
				if (registerUserBean != null) {
					// A non-empty abroadFrom selects registerDetailed with the bean's country code
					// and the device country; otherwise registerWithProfile is called with a fixed
					// "CN".
					if(StringUtil.isNotEmpty(registerUserBean.getAbroadFrom())){//国外
						registerByAbroad();
					}else{//国内
						registerByChina();
					}
				} 
				// Reached whenever no MCException is thrown, even when registerUserBean is null;
				// the handler then checks the current user.
				mHandler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_REGISTER_ERROR, e.getMessage()));
			}
		}
		
		private void registerByChina() throws MCException{
			// Telephone 0 becomes 1, and third-party types become 2 or 3. Only those (fromFlag >
			// 1) send openId and authID; telephone sign-up sends empty strings.
			int fromFlag = registerUserBean.getFromFlag() + 1;
			String openId = "";
	        String authID = "";
			if (fromFlag > 1) {
				openId = registerUserBean.getOpenId();
				authID = registerUserBean.getAuthID();
			}
			userMediator.registerWithProfile(registerUserBean.getTelephone(),
					registerUserBean.getPassword(), fromFlag, registerUserBean.getCaptcha(),registerUserBean.getSex(),
					registerUserBean.getNickName(), "CN", registerUserBean.getAvatarUrl(),
					registerUserBean.getBirthday(),openId, authID);
		}
		
		private void registerByAbroad() throws MCException{
			int fromFlag = registerUserBean.getFromFlag() + 1;
			String openId = "";
	        String authID = "";
			if (fromFlag > 1) {
				openId = registerUserBean.getOpenId();
				authID = registerUserBean.getAuthID();
			}
			userMediator.registerDetailed(registerUserBean.getTelephone(),
					registerUserBean.getPassword(), fromFlag,
					registerUserBean.getSex(), registerUserBean.getCaptcha(),
					registerUserBean.getNickName(), registerUserBean.getCountryCode(),
					"", registerUserBean.getAvatarUrl(),
					registerUserBean.getBirthday(),DeviceUtil.getCountry(loginMainActivity),
					openId, authID);
		}
	}
	
	/**
	 * 接收位置回调
	 * 
	 */
	@Override
	public void onLocationGetCallBack(boolean isSuccess, LocationInfo loc) {
		// A failed fix keeps the previous location, so upload may use an older city or none at
		// all.
		if (isSuccess) {
			this.locationInfo = loc;
		}
	}
	
	/**
	 * 点击摩擦协议
	 * 
	 */
	public void onAgreementClick() {
		
		Intent intent = new Intent(loginMainActivity, WebviewActivity.class);
		intent.putExtra("url", ApiEndpoints.getClientIndexUrl());
		intent.putExtra("title", "\u6469\u64e6\u534f\u8bae");
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton chk, boolean isAgree) {
		// Records the latest checkbox state, although onClickNext reads the checkbox again before
		// submitting.
		chk.setFocusable(true);
		this.isAgree = isAgree;
		
	}
}
