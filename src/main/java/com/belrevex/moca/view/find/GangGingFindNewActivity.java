/*
 * Shows a pull-to-refresh list of gang entries filtered by gender and type, and lets the user
 * publish their own entry. onCreate reads the saved filter, shows whatever getGangs returns at
 * once, then starts a network refresh. Refreshes and page loads run in LoadThread, which posts its
 * result to loadHandler; on the UI thread, loadHandler passes it to onLoadResult, which replaces
 * or extends gangList. Publishing goes through a chain of checks in onIssueButtonClick, then
 * IssueThread and issueHandler, and ends in another refresh. The filter, gangList and the loading
 * flag are shared by these paths, and LoadThread reads them from its background thread.
 */
package com.belrevex.moca.view.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.CoreHelper;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceHelper;
import com.belrevex.moca.core.ToastHelper;
import com.belrevex.moca.mediator.FriendRingFacade;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.model.setting.SettingKeys;
import com.belrevex.moca.model.friendRing.GangGingInfoNew;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.util.Isopen;
import com.belrevex.moca.util.PicUploader;
import com.belrevex.moca.util.StringUtils;
import com.belrevex.moca.util.TimeUtil;
import com.belrevex.moca.view.AbstractActivity;
import com.belrevex.moca.view.filter.FilterListeners.OnFilterChangeListener;
import com.belrevex.moca.view.filter.FilterPopup;
import com.belrevex.moca.view.common.MyTipsDialog;
import com.belrevex.moca.view.setting.profile.OtherProfileActivity;
import com.belrevex.moca.view.setting.profile.OtherProfileDialog;
import com.belrevex.moca.view.xlistview.ExtendedListView;
import com.belrevex.moca.view.xlistview.ExtendedListView.OnListRefreshListener;

import java.util.Date;
import java.util.List;

public class GangGingFindNewActivity extends AbstractActivity implements
		OnFilterChangeListener<FindFilter>, OnListRefreshListener {
	/**
	 * Used both as the LoadThread page type and as Message.what, so loadHandler and onLoadResult
	 * can tell a refresh result from an appended page.
	 */
	public static final int REFRESH = 1;
	public static final int LOAD_MORE = 2;
	/**
	 * Start id passed to getGangs for the first page shown in onCreate.
	 */
	public static final String INITIAL_ID = "0";
	private Context context = this;
	private RelativeLayout titleLayout;
	private SettingMediator settingMediator;
	private ExtendedListView listView;
	private GangGingNewListAdapter adapter;
	private List<GangGingInfoNew> gangList;
	private TextView screeningText,titleText;
	private TextView issueText;
	private UserMediator userMediator;
	private FriendRingFacade friendRingMediator;
	private LocationMediator locationMediator;
	private PicUploader picUploader;
	private FindFilter filter;
	private FilterPopup filterPopup;
	/**
	 * Time in milliseconds of the last accepted publish-button press, used for a one-second
	 * debounce.
	 */
	private long lastIssueTime;
	/**
	 * Set by onRefresh and cleared when a load result or error arrives; backToTop will not start a
	 * second refresh while it is true.
	 */
	private boolean loading = false;
	private GangRefreshReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_gangging_old_activity);
		initMediators();
		initFilter();
		initViews();
		loadFirstPage();
		registerGangReceiver();
	}

	private void initMediators() {
		settingMediator = (SettingMediator) mediatorManager
				.getMediator("SettingMediator");
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		friendRingMediator = (FriendRingFacade) mediatorManager
				.getMediator("FriendRingMediator");
		locationMediator = (LocationMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");
	}

	private void initFilter() {
		// Defaults of 2 for gender and 1 for type apply when nothing is saved yet; gender 2 gives
		// the plain filter label in updateFilterLabel.
		int gender = settingMediator.getInt(SettingKeys.FILTER_GENDER, 2);
		int type = settingMediator.getInt(SettingKeys.FILTER_TYPE, 1);
		filter = new FindFilter();
		filter.setGender(gender);
		// Current and initial values both start from the same saved settings.
		filter.setInitialGender(gender);
		filter.setType(type);
		filter.setInitialType(type);
	}

	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleText=(TextView) findViewById(R.id.titleTextView);
		listView = (ExtendedListView) findViewById(R.id.ganggingListView);
		screeningText = (TextView) findViewById(R.id.screening);
		issueText = (TextView) findViewById(R.id.issueTextView);
		listView.setOnListRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows that yield null are ignored, so only real entries open a profile.
				GangGingInfoNew gang = (GangGingInfoNew) parent.getItemAtPosition(position);
				if (gang != null)
					openUserProfile(gang);
			}
		});
		listView.setHeaderEnabled(true);
		listView.setFooterEnabled(true);

		screeningText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both labels stay hidden while the popup is open; updateFilterLabel shows them
				// again when the filter changes or when back closes the popup.
				screeningText.setVisibility(View.GONE);
				issueText.setVisibility(View.GONE);
				filterPopup.setOnFilterChangeListener(GangGingFindNewActivity.this);
				// The negative title height is passed as the popup's offset from the title layout.
				filterPopup.show(titleLayout, -titleLayout.getHeight());
			}
		});
		
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});

		// The uploader is built once, with the location known at this point, and is reused by the
		// avatar prompt and by onActivityResult.
		picUploader = new PicUploader(this, userMediator.getUid(),
				PicUploader.ImageTpye.HEADIMAGE, locationMediator.getLocationInfo());
		filterPopup = new FilterPopup(this, filter, userMediator);
		updateFilterLabel(filter);
	}

	/**
	 * Calls getGangs synchronously on the UI thread. A non-empty result is shown at once as a
	 * REFRESH; otherwise a loading spinner is shown, which loadHandler later dismisses. A list
	 * refresh is triggered in both cases.
	 */
	private void loadFirstPage() {
		List<GangGingInfoNew> list = null;
		try {
			list = friendRingMediator.getGangs(userMediator.getUid(),
					INITIAL_ID, filter.getGender());
		} catch (MCException e) {
			e.printStackTrace();
		}
		if (list != null && list.size() != 0) {
			onLoadResult(REFRESH, list);
		} else {
			CoreHelper.showLoading(getString(R.string.loading), this);
		}
		listView.triggerRefresh(true);
	}	
	
	/**
	 * A first tap scrolls to the top. A tap when the list is already at the top starts a refresh,
	 * unless a refresh is still running.
	 */
	public void backToTop() {
		if(listView != null){
			if (listView.getFirstVisiblePosition() != 0) {
				listView.setSelection(0);
			} else {
				if (loading == false) {
					listView.triggerRefresh(true);
				}
			}
		}
		
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registration made in registerGangReceiver during onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * REFRESH replaces the list and builds a new adapter. LOAD_MORE appends to the existing list,
	 * or builds it like REFRESH when nothing is loaded yet.
	 */
	private void onLoadResult(int what, List<GangGingInfoNew> list) {
		// Cleared first so that backToTop can refresh again, whichever branch runs.
		loading = false;
		switch (what) {
		case REFRESH: {
			// The received list itself becomes gangList, and the new adapter gets the current
			// filter gender, so a changed filter takes effect on the next refresh.
			gangList = list;
			adapter = new GangGingNewListAdapter(context, gangList, listView,
					filter.getGender());
			listView.setAdapter(adapter);
			listView.onHeaderRefreshComplete();
			break;
		}
		case LOAD_MORE: {
			if (gangList == null) {
				gangList = list;
				adapter = new GangGingNewListAdapter(context, gangList, listView,
						filter.getGender());
				listView.setAdapter(adapter);
			} else {
				// The adapter holds this same list object, so adding to it and then notifying is
				// enough to show the new rows.
				gangList.addAll(list);
				adapter.notifyDataSetChanged();
			}
			listView.onFooterRefreshComplete();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows when the screen comes back into view; the adapter is still null if no page
		// has loaded yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches one page off the UI thread. The result is always sent to loadHandler: arg1 is 0 on
	 * success or the MCException code on failure, and what holds the page type.
	 */
	public class LoadThread extends Thread {
		private int pageType;

		public LoadThread(int pageType) {
			this.pageType = pageType;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = pageType;
			try {
				// Latitude and longitude stay 0 when no location is known.
				double latitude = 0;
				double longitude = 0;
				LocationInfo locationInfo = locationMediator.getLocationInfo();
				if (locationInfo != null) {
					latitude = locationInfo.getLatitude();
					longitude = locationInfo.getLongitude();
				}
				switch (pageType) {
				case REFRESH: {
					// A refresh passes an empty id, so the query starts from the top of the list.
					msg.obj = friendRingMediator.queryGangs(
							userMediator.getUid(), "",
							filter.getGender(), latitude, longitude,filter.getType());
					break;
				}
				case LOAD_MORE: {
					// The gang id of the last loaded row acts as the cursor for the next page. An
					// empty string is sent when nothing has loaded yet, which asks for the same
					// page as a refresh.
					String last_id = "";
					if (gangList != null && gangList.size() > 0) {
						last_id = gangList.get(gangList.size() - 1).getGangId();
					}	
					msg.obj = friendRingMediator.queryGangs(
							userMediator.getUid(), last_id, filter.getGender(),
							latitude, longitude,filter.getType());
					break;
				}
				default:
					break;
				}
				msg.arg1 = 0;
			} catch (MCException e) {
				msg.arg1 = e.getCode();
				e.printStackTrace();
			}
			loadHandler.sendMessage(msg);
		}
	}

	/**
	 * Created while the activity is being built, so it runs on the UI thread. Every path
	 * re-enables the header or footer that onRefresh or onLoadMore disabled, and dismisses the
	 * spinner that loadFirstPage may have shown.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 0) {
				onLoadResult(msg.what, (List<GangGingInfoNew>) msg.obj);
			} else {
				// On failure nothing is added to the list, but the loading flag is still cleared
				// so a later refresh is possible.
				loading = false;
				ToastHelper.showError(msg.arg1, context);
			}
			if (REFRESH == msg.what) {
				listView.onHeaderRefreshComplete();
				listView.setHeaderEnabled(true);
			} else {
				listView.onFooterRefreshComplete();
				listView.setFooterEnabled(true);
			}
			CoreHelper.dismissLoading();
		}

	};

	/**
	 * On confirm, starts the avatar upload and stores the returned icon URL on the cached user, so
	 * the avatar check in onIssueButtonClick passes on the next attempt.
	 */
	private void showAvatarTipDialog() {
		final MyTipsDialog dialog = new MyTipsDialog(this,
				R.style.my_tips_dialog);
		dialog.show(this.getString(R.string.gangging_avatar_tip_dialog_title),
				this.getString(R.string.gangging_avatar_tip_dialog_message),
				this.getString(R.string.gangging_avatar_tip_dialog_ok), 
				this.getString(R.string.gangging_avatar_tip_dialog_cancel), 
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
					//上传头像
						picUploader.start();
						picUploader.SetLoadImageCallback(new PicUploader.ILoadImageCallback() {

							@Override
							public void imageLoaded(Bitmap bm,String iconUrl) {
								if (iconUrl != null) {
									userMediator.getUser().setAvatar(iconUrl);
								}
							}

							@Override
							public void imageLoaded(String url) {
							}
						
						});
						dialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands every activity result to the uploader, which handles the image picking and
		// cropping it started.
		picUploader.startForResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in order and any one can stop publishing: a verified user gets a tip, GPS being
	 * off gives the GPS dialog, a repeat press within one second is dropped, a missing avatar
	 * gives the upload prompt, and the per-user wait limit gives a message.
	 */
	public void onIssueButtonClick(View view) {
		if (userMediator.isVerified()) {
			MyTipsDialog.showTipsDialog(context, getString(R.string.video_verified_tip));
			return;
		}
		if (!Isopen.isOpenGps(context)) {
			MyTipsDialog.showGpsTipsDialog(context);
			return;
		}
		long t = System.currentTimeMillis();
		// For example, presses at 10000 ms and 10400 ms: the second gives 400 < 1000 and is
		// ignored without updating the stored time.
		if ((t - lastIssueTime) < 1000) {
			return;
		}
		lastIssueTime = t;
		User user = userMediator.getUser();
		// A blank avatar, or this exact avatar name, shows the avatar upload prompt instead of
		// publishing.
		if (StringUtils.isBlank(user.getAvatar()) || user.getAvatar().equalsIgnoreCase("6b974ec735c3129f")) {
			showAvatarTipDialog();
			return;
		}

		// This local variable hides the debounce field. It is read from preferences under "LTGG"
		// for this user, and IssueThread writes it only after a publish succeeds.
		long lastIssueTime = PreferenceHelper.getLong(user.getUid(), "LTGG", 0);
		long timePass = System.currentTimeMillis() - lastIssueTime;
		// getGanggingLimit is taken as seconds. For example, a limit of 600 gives 600000 ms.
		long nLimitTime = user.getGanggingLimit() * 1000;
		if(timePass < nLimitTime){
			// The minutes shown round up. A wait of 90000 ms has a remainder of 30000, giving 1+1
			// = 2 minutes; 120000 ms divides exactly, giving 2.
			long waitTime = nLimitTime - timePass;
			String toastString = "";
			if(user.getVipLevel().value() == 1){
				if(user.isVipOrAuth()){
					toastString = "发布太频繁了哦~%d分钟后再来试试吧";
					toastString = String.format(toastString, waitTime%(1000*60)==0?waitTime/(1000*60):waitTime/(1000*60)+1);
					ToastHelper.showToast(toastString, context);					
				}else{
					toastString = "发布太频繁了哦~%d分钟后再来试试吧";
					// The extra hint line is added before String.format; the text still has only
					// one %d.
					toastString = toastString + "\n" + "视频认证或VIP用户可以减少一半的等待时间哦~";
					toastString = String.format(toastString, waitTime%(1000*60)==0?waitTime/(1000*60):waitTime/(1000*60)+1);
					// Only users at VIP level value 1 who are not VIP or authenticated get the
					// longer text, shown as a dialog activity instead of a toast.
					showContentDialog(toastString);
				}				
			}else{
				toastString = "发布太频繁了哦~%d分钟后再来试试吧";
				toastString = String.format(toastString, waitTime%(1000*60)==0?waitTime/(1000*60):waitTime/(1000*60)+1);
				ToastHelper.showToast(toastString, context);
			}
			return;
		}
		CoreHelper.showLoading("请稍后...", context);
		new IssueThread().start();
	}

	private void showContentDialog(String content) {
		// Shows the text in OtherProfileDialog, marked as coming from the gang-publish screen.
		Intent intent = new Intent(this, OtherProfileDialog.class);
		intent.putExtra("FROM_FLAG_KEY", OtherProfileDialog.FROM_GANGGING_PUBLIC);
		intent.putExtra("CONTENT_KEY", content);
		startActivity(intent);

	}

	Handler issueHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				// A refresh after a successful publish brings the new entry into the list.
				listView.triggerRefresh(true);
			} else {
				// Removes the stored publish time for this user, so the next attempt is not held
				// back by the wait limit.
				PreferenceHelper.remove(userMediator.getUid(), "LTGG");
				ToastHelper.showError(msg.arg1, context);
			}
			CoreHelper.dismissLoading();
		}
	};


	public class IssueThread extends Thread {
		@Override
		public void run() {
			Message msg = issueHandler.obtainMessage();
			try {
				// The city comes from the location when it is not blank. Otherwise it comes from
				// the user's region, unless that region equals the fixed literal below. If both
				// fail, an empty string is sent.
				String city = "";
				double latitude = 0;
				double longitude = 0;
				LocationInfo locationInfo = locationMediator.getLocationInfo();
				if (locationInfo != null) {
					if (!StringUtils.isBlank(locationInfo.getCity())) {
						city = locationInfo.getCity();
					}
					latitude = locationInfo.getLatitude();
					longitude = locationInfo.getLongitude();
				}
				if(StringUtils.isBlank(city)
						&& !userMediator.getUser().getRegion()
								.equals("中国")){
					city = userMediator.getUser().getRegion();
				}
				if (city == null) {
					city = "";
				}
				friendRingMediator.publishGang(userMediator.getUid(), city, 0,
						latitude, longitude);
				// The publish time is stored only after publishGang returns without throwing, so a
				// failed publish does not start a new wait.
				PreferenceHelper.putLong(userMediator.getUid(), "LTGG",System.currentTimeMillis());
				msg.arg1 = 0;
			} catch (MCException e) {
				msg.arg1 = e.getCode();
				e.printStackTrace();
			}
			issueHandler.sendMessage(msg);
		}
	}

	private void updateFilterLabel(FindFilter filter) {
		// Also shows the labels again after the filter popup hid them.
		screeningText.setVisibility(View.VISIBLE);
		issueText.setVisibility(View.VISIBLE);
		// Gender 1 and 0 each put their own suffix on the label and 2 uses the plain label; any
		// other value leaves the text as it was.
		switch (filter.getGender()) {
		case 1:
			screeningText.setText("筛选(男)");
			break;
		case 0:
			screeningText.setText("筛选(女)");
			break;
		case 2:
			screeningText.setText("筛选");
			break;
		default:
			break;
		}
	}

	/**
	 * Only refresh sets the loading flag, which backToTop checks. onLoadResult and a failed load
	 * clear it.
	 */
	@Override
	public void onRefresh() {
		loading = true;
		// The cache time for this user and gender appears as a relative "last refreshed" text in
		// the header.
		Date lastUpdateTime = friendRingMediator.getGangGingCacheTime(
				userMediator.getUid(), filter.getGender());
		listView.setLastRefreshTime(TimeUtil.GetTimeAgoInfo(lastUpdateTime));
		// Disabling the header blocks a second pull-down until loadHandler enables it again.
		listView.setHeaderEnabled(false);
		loadPage(REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Disabling the footer blocks overlapping page loads until loadHandler enables it again.
		listView.setFooterEnabled(false);
		loadPage(LOAD_MORE);
	}

	@Override
	public void onFilterChanged(FindFilter filter) {
		// The popup's filter always replaces the current one. A refresh and saving to settings
		// happen only when it reports a change.
		this.filter = filter;
		if (this.filter.isChanged()) {
			listView.setSelection(0);
			// Values are saved as strings here, while initFilter reads them with getInt.
			settingMediator
					.putString(SettingKeys.FILTER_GENDER, String.valueOf(filter.getGender()));
			settingMediator.putString(SettingKeys.FILTER_TYPE, String.valueOf(filter.getType()));
			listView.triggerRefresh(true);
		}
		updateFilterLabel(filter);
	}

	private void loadPage(int requestType) {
		new LoadThread(requestType).start();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back-key down events close an open filter popup and restore the labels, and the event is
		// consumed. All other keys and states take the default path.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() != KeyEvent.ACTION_UP)) {
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				updateFilterLabel(filter);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void openUserProfile(GangGingInfoNew gang) {
		Intent intent = new Intent(context, OtherProfileActivity.class);
		// The profile screen receives the entry's user id under "o_uid".
		intent.putExtra("o_uid", gang.getUid());
		context.startActivity(intent);
	}
	
	
	/**
	 * Any broadcast with this action refreshes the list, so other screens can ask for a reload.
	 */
	class GangRefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belrevex.moca.GANGGING")){
				listView.triggerRefresh(true);
			}
			
		}
		
	}
	
	private void registerGangReceiver(){
		// The null check keeps the receiver registered only once, which matters because onDestroy
		// unregisters it exactly once.
		if (receiver == null) {
			receiver = new GangRefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.belrevex.moca.GANGGING");
			registerReceiver(receiver, filter);
		}
	}
}
