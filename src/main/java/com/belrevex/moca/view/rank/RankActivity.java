/*
 * Hosts a FragmentSwitcher holding a WealthFragment at index 0 and a CharmFragment at index 1,
 * plus two radio groups that choose the list type and the area (global, or the local city code
 * stored in PreferenceStore). A change to either group sends a broadcast whose action is
 * Type_Wealth or Type_Charm and whose "area" extra comes from getArea(). onCreate builds the
 * views, switcher and fragments before handleIntent applies the launching intent's "type" and
 * "area" extras. A registered receiver and a location callback can also change the selection and
 * relabel the local button with a city name.
 */
package com.belrevex.moca.view.rank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.location.AmapLocationService;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.paodao.HomeWatcherReceiver;
import com.belrevex.moca.paodao.NotificationActions;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.view.base.RunwaySpecialTitleFragmentActivity;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentArrayPagerAdapter;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends RunwaySpecialTitleFragmentActivity implements AmapLocationService.LocationCallback{
	private RadioButton radioCharm;
	private RadioButton radioWealth;
	private RadioGroup commentsTypeRadio;
	private FragmentSwitcher mFragmentSwitcher;
	private FragmentArrayPagerAdapter mFragmentAdapter;
	private HomeWatcherReceiver mHomeKeyReceiver = null;
	public static String Type_Wealth = "Type_Wealth";
	public static String Type_Charm = "Type_Charm";
	
	private RadioGroup rgArea;
	private RadioButton rbLocal;
	/**
	 * Static so that the static getArea() can read it; it holds the button of the most recently
	 * created activity.
	 */
	private static RadioButton rbGloblo;
	/**
	 * Overwritten with the current city code by getArea() and by the location callback.
	 */
	public static String Area_Local = "1";
	public static String Area_Globlo= "0";
	
	private TextView tv_help;
	
	private WealthFragment wealthFragment;
	private CharmFragment charmFragment;
	private LocationMediator mapLocMediator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank);
		this.initView();
		this.initializeFragmentSwitcher();
		this.registerBoradcastReceiver();
		this.fillAdapter();
		// Shows the wealth list by default; handleIntent may then switch it.
		mFragmentSwitcher.setCurrentItem(0);
		
		handleIntent(getIntent());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The local button is relabelled on every resume from the stored city code, which defaults
		// to "1".
		String locationName = PreferenceStore.getString("location_citycode", "1");
		String showName = SlideManager.getCityName(locationName);	
		rbLocal.setText(showName);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mapLocMediator != null){
			mapLocMediator.refreshLocation();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRankBroadcastReceiver!=null){
			unregisterReceiver(mRankBroadcastReceiver);
		}
	}
	// 注册广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(NotificationActions.newRankDataAction);
		// The field initializer for mRankBroadcastReceiver has already run when onCreate calls
		// this, so a non-null receiver is registered and later released in onDestroy.
		registerReceiver(mRankBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mRankBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the action equals newGroupDataAction and both extras are present. It
			// mirrors handleIntent, also unchecks the other area button, and then broadcasts the
			// new selection explicitly.
			String action = intent.getAction();
			if (action.equals(NotificationActions.newGroupDataAction)) {
				String typeD = intent.getStringExtra("type");
				String areaD = intent.getStringExtra("area");
				if (typeD == null || areaD == null) {
					return;
				}
				// "w" shows index 0 and "c" shows index 1; any other type leaves the current list.
				if(typeD.equals("w")){
					mFragmentSwitcher.setCurrentItem(0);
					radioWealth.setChecked(true);
					radioCharm.setChecked(false);
				}else if(typeD.equals("c")){
					mFragmentSwitcher.setCurrentItem(1);
					radioCharm.setChecked(true);
					radioWealth.setChecked(false);
				}
				if(areaD.equals("0")){
					rbGloblo.setChecked(true);
					rbLocal.setChecked(false);
				}else{
					rbGloblo.setChecked(false);
					rbLocal.setChecked(true);
					rbLocal.setText(SlideManager.getCityName(areaD));
				}
				//通知排行榜改变
				sendSelectNotification();
			}
		}
	};

	private void initView() {
		tv_help = (TextView) findViewById(R.id.tv_help);
		tv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickHelp(v);
			}
		});
		radioCharm = (RadioButton) findViewById(R.id.radioCharm);
		radioWealth = (RadioButton) findViewById(R.id.radioWealth);
		commentsTypeRadio = (RadioGroup) findViewById(R.id.commentsTypeRadio);
		commentsTypeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// These indexes match the order in which fillAdapter adds the fragments.
				if (checkedId == R.id.radioCharm) {
					mFragmentSwitcher.setCurrentItem(1);
				} else if (checkedId == R.id.radioWealth) {
					mFragmentSwitcher.setCurrentItem(0);
				}
				sendSelectNotification();
			}
		});
		rgArea = (RadioGroup) findViewById(R.id.rg_area);
		rbLocal = (RadioButton) findViewById(R.id.rb_local);
		rbGloblo = (RadioButton) findViewById(R.id.rb_globlo);
		rgArea.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is not needed, because getArea() reads rbGloblo directly.
				sendSelectNotification();
			}
		});
	}

	private void initializeFragmentSwitcher() {
		mFragmentSwitcher = (FragmentSwitcher) findViewById(R.id.fragmentswicher_layout);
		mFragmentAdapter = new FragmentArrayPagerAdapter(
				getSupportFragmentManager());
		mFragmentSwitcher.setAdapter(mFragmentAdapter);
	}

	private void fillAdapter() {
		// The adding order fixes the indexes: wealth is 0 and charm is 1.
		List fragmentList = new ArrayList();
		wealthFragment = new WealthFragment();
		fragmentList.add(wealthFragment);
		charmFragment = new CharmFragment();
		fragmentList.add(charmFragment);
		mFragmentAdapter.addAll(fragmentList);
	}

	public void onClickBack(View v){
		this.finish();
	}
	
	public void onClickHelp(View v) {
		Intent intent = new Intent(this, WebviewActivity.class);
		// Opens the FAQ page in WebviewActivity, titled with the feedback string resource.
		intent.putExtra("url", ApiEndpoints.getFaqUrl());
		intent.putExtra("title", getString(R.string.setting_feedback_fqq));
		startActivity(intent);
	}

	public void sendSelectNotification() {
		Intent intent = new Intent();
		// The action carries the selected type, so receivers register for Type_Wealth or
		// Type_Charm rather than one fixed action.
		intent.setAction(getType());
		intent.putExtra("area", getArea());
		sendBroadcast(intent);
	}
	public String getType(){
		return radioWealth.isChecked() ? Type_Wealth
				: Type_Charm;
	}
	/**
	 * Static and dependent on rbGloblo, so it throws NullPointerException if called before any
	 * RankActivity has run initView. It returns "0" for global, otherwise the stored city code
	 * (default "1"), which it also copies into Area_Local.
	 */
	public static String getArea() {
		String retValue = null;
		if (rbGloblo.isChecked()) {
			retValue = "0";
		} else {
			Area_Local = PreferenceStore.getString("location_citycode", "1");
			retValue = PreferenceStore.getString("location_citycode", "1");
		}
		return retValue;
	}
	//Home键监听
	private void registerHomeKeyReceiver(Context context) {
		// Listens for ACTION_CLOSE_SYSTEM_DIALOGS with a HomeWatcherReceiver. The matching
		// unregister clears the field, so a second unregister call does nothing.
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	private void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
			mHomeKeyReceiver = null;
		}
	}
	
	@Override
	public void onLocationGetCallBack(boolean fGetLocation,
			LocationInfo locationInfo) {
		// The city code from the location result replaces Area_Local. When SlideManager has no
		// name for it, the button shows locationInfo.getCity() instead, and a broadcast goes out
		// only while the local area is selected.
		Area_Local = locationInfo.getCityCode();
		String cityname = SlideManager.getCityName(Area_Local);
        if(cityname == null){
        	rbLocal.setText(locationInfo.getCity());
        }else{			
        	rbLocal.setText(cityname);
        }
        if(rbLocal.isChecked()){
        	sendSelectNotification();
        }
	}
	
	private void handleIntent(Intent intent) {
		if (intent != null) {
			String typeD = intent.getStringExtra("type");
			String areaD = intent.getStringExtra("area");
			if (typeD == null || areaD == null) {
				return;
			}
			// Checking a button fires the group listeners set in initView, which broadcast the
			// selection, so initView must have run before this.
			if(typeD.equals("w")){
				mFragmentSwitcher.setCurrentItem(0);
				radioWealth.setChecked(true);
				radioCharm.setChecked(false);
			}else if(typeD.equals("c")){
				mFragmentSwitcher.setCurrentItem(1);
				radioCharm.setChecked(true);
				radioWealth.setChecked(false);
			}
			// Any area other than "0" is treated as a city code and shown by its looked-up name.
			if(areaD.equals("0")){
				rbGloblo.setChecked(true);
			}else{
				rbLocal.setChecked(true);
				rbLocal.setText(SlideManager.getCityName(areaD));
			}
			
		}

	}

}
