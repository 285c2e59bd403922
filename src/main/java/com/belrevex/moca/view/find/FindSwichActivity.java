/*
 * Hosts the nearby list in a FragmentSwitcher, with a filter popup in the title bar and a search
 * bar that looks up a user or group by numeric ID. onCreate has to run its init steps in order:
 * the mediators exist before the stored filter values are read, and both exist before the filter
 * view is built. The filter popup reports back through filterCallback, which replaces the stored
 * filter state and refreshes NearbyFragment when it reports a change. A search runs
 * findMediator.searchById on a background thread, and GetVideoDetailHandler handles the result on
 * the main thread by opening a profile or showing the no-data text.
 */
package com.belrevex.moca.view.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.core.ToastUtil;
import com.belrevex.moca.mediator.IdentificationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.ChangeTracker;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.util.KeyboardUtil;
import com.belrevex.moca.view.base.RunwaySpecialTitleFragmentActivity;
import com.belrevex.moca.view.filter.BaseFilterView;
import com.belrevex.moca.view.filter.GangGingFilterView;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentArrayPagerAdapter;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现：附近列表、筛选与按ID搜索
 * 
 */
public class FindSwichActivity extends RunwaySpecialTitleFragmentActivity
		implements View.OnClickListener, BaseFilterView.PopuWindowCallBack<ChangeTracker> {

	public final static int RESULT_CODE = 1002;
	public final static int RESULT_CODE_SENDFLOWER = 1003;
	
	public static boolean CHECKMOREPIC = false;
	private ImageView backImage;
	private FragmentSwitcher mFragmentSwitcher;
	private FragmentArrayPagerAdapter<Fragment> mFragmentAdapter;
	private ChangeTracker mGenderArea;
	private SettingMediator settingMediator;
	private View lineNearby;
	private View lineOrganization;

	private TextView screeningTextView;
	private IdentificationMediator findMediator;
	private RelativeLayout rl_title ;
	private int gender = -1;
	private NearbyFragment newbyFragment;
	private GangGingFilterView mFilterPopupView;
	private UserMediator userMediator;
	private String uid;
	private String name;
	private TextView noData;
	private ImageButton clear;
	private TextView tv_right;
	private EditText searchEditText;
	private TextView tv_left;
	private TextView find_search;
	private LinearLayout editLocation;
	private LinearLayout ll_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.find_activity);

		// tv_left is the same view that initView later stores as tv_left, so hiding
		// screeningTextView hides the filter label itself.
		screeningTextView = (TextView) findViewById(R.id.tv_left);
		
		// The switcher and adapter are created before fillAdapter adds fragments, and initMediator
		// runs before initValue and initView, which use settingMediator and userMediator.
		initializeFragmentSwitcher();
		fillAdapter();
		initMediator();
		initValue();
		initView();
		setOnclickListener();
		initData();
	}

	private void initValue() {
		// The defaults are gender 0, area 1 and auth-user count 3 when nothing is stored yet.
		int gender = settingMediator.getInt(PrefKeys.nearbyFilterGender, 0);
		int area = settingMediator.getInt(PrefKeys.ganggingFilterArea, 1);
		int count = settingMediator.getInt(PrefKeys.ganggingFilterAuthUser, 3);

		mGenderArea = new ChangeTracker();
		mGenderArea.setLevel(gender);
		// Each current value is copied into its last-value slot, so the tracker starts with
		// current and previous values equal.
		mGenderArea.setLastLevel(gender);
		mGenderArea.setCount(area);
		mGenderArea.setLastCount(area);
		mGenderArea.setScore(count);
		mGenderArea.setLastScore(count);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so later searches send the user ID current at that time.
		uid = userMediator.getCurrentUserId();
	}

	private void initData() {
		mFragmentSwitcher.setCurrentItem(0);
	}

	/**
	 * 填充fragment
	 */
	private void fillAdapter() {
		List<Fragment> fragments = new ArrayList<Fragment>();

		newbyFragment = new NearbyFragment();
		fragments.add(newbyFragment);
		mFragmentAdapter.addAll(fragments);
	}

	/**
	 * FragmentSwichter实例化
	 */
	private void initializeFragmentSwitcher() {
		mFragmentSwitcher = (FragmentSwitcher) findViewById(R.id.fragmentswicher_layout);
		mFragmentAdapter = new FragmentArrayPagerAdapter<Fragment>(
				getSupportFragmentManager());
		mFragmentSwitcher.setAdapter(mFragmentAdapter);
	}

	private void initMediator() {
		
		settingMediator = (SettingMediator) MediatorManager.getInstance()
				.getMediator("SettingMediator");
		
		findMediator = (IdentificationMediator) MediatorManager
				.getInstance().getMediator("FindMediator");
		
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator(
				"UserMediator");
		uid = userMediator.getCurrentUserId();
	}

	private void initSexCheckText(ChangeTracker change) {

		// 根据性别显示不同的筛选文字：女、男、全部
		switch (change.getLevel()) {
		// Level 0 shows the female label, 1 male, and 2 the plain label; any other level leaves
		// the text unchanged.
		case 0:
			tv_left.setText("筛选(女)");
			break;
		case 1:
			tv_left.setText("筛选(男)");
			break;
		case 2:
			tv_left.setText("筛选");
			break;
		default:
			break;
		}

	}

	private void initView() {
		editLocation = (LinearLayout) this.findViewById(R.id.edit_location);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		searchEditText = (EditText) this.findViewById(R.id.search_edittext);
		tv_left = (TextView) this.findViewById(R.id.tv_left);
		tv_left.setVisibility(View.VISIBLE);
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean fg = true;
				// The Enter key-up that follows a key-down is consumed without searching again, so
				// one keypress triggers one search.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
					return fg;
				}
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					int Idtext = FindSwichActivity.this.getSearchText();
					// An ID of 0 means empty or unparseable input, so the user is asked to type
					// something instead of a request being sent.
					if (Idtext != 0) {
						requestSearchFriendGroup(uid, Idtext);
					} else {
						Toast.makeText(FindSwichActivity.this.getApplicationContext(), "请先输入内容",
								Toast.LENGTH_LONG).show();
					}
					MainApplication.softInputShown=false;
				} else {
					// Other editor actions are returned as not handled, so the default behavior
					// still applies.
					fg = false;
				}
				return fg;
			}
		});
		backImage = (ImageView)findViewById(R.id.img_left);
		backImage.setOnClickListener(this);
		clear = (ImageButton) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		noData = (TextView) this.findViewById(R.id.no_data);
		find_search = (TextView) this.findViewById(R.id.search);
		find_search.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		
		// Needs mGenderArea from initValue and userMediator from initMediator, which is why
		// initView runs after both.
		mFilterPopupView = new GangGingFilterView(this, mGenderArea,userMediator);
		initSexCheckText(mGenderArea);//筛选中更换字体内容
	}

	private void setOnclickListener() {
		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					searchEditText.setFocusable(true);
					MainApplication.softInputShown = true;
					find_search.setVisibility(View.VISIBLE);
					
					editLocation.setGravity(Gravity.LEFT
							| Gravity.CENTER_VERTICAL);
					break;
				default:
					break;
				}
				// Returns false so the EditText still gets the touch and places the cursor
				// normally.
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows both the clear button and the search button; emptying the
				// field hides only the clear button.
				if(s.length()>0){
					clear.setBackgroundResource(R.drawable.search_close);
					clear.setVisibility(View.VISIBLE);
					find_search.setVisibility(View.VISIBLE);
				}else{
					clear.setVisibility(View.GONE);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				MainApplication.softInputShown = true;
			}
			public void afterTextChanged(Editable s) {
			}
		});
	}

	//获取输入内容
	private int getSearchText() {
		// Empty or whitespace-only input falls back to "0", so it returns 0 just like non-numeric
		// text.
		String str = "0";
		if (searchEditText.getText() != null && !"".equals(searchEditText.getText().toString().trim())) {
			str = searchEditText.getText().toString().trim();
		}
		int id;
		try {
			// Examples: "12345" gives 12345, "abc" or "99999999999" (beyond int range) throw and
			// give 0, and "-5" parses to -5.
			id = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			id = 0;
		}
		return id;
	}
	
	private void requestSearchFriendGroup(String uid, int id) {
		// 显示progresDialog
		ProgressDialogHelper.show("加载中...", this);
		new GetFriendGroupThread(uid, id).start();
	}

	
	public class GetFriendGroupThread extends Thread {
		private String uid;
		private int id;

		public GetFriendGroupThread(String uid, int id) {
			this.uid = uid;
			this.id = id;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				Object object = findMediator.searchById(uid, id);
				msg.obj = object;
				msg.what = 0;
				// what 0 carries the search result, which may be null; what 1 carries the
				// exception message as a String.
				GetVideoDetailHandler.sendMessage(msg);
			} catch (MCException e) {
				e.printStackTrace();
				GetVideoDetailHandler
						.sendMessage(GetVideoDetailHandler.obtainMessage(1, e.getMessage()));
			}
		}
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may touch
	 * views.
	 */
	Handler GetVideoDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeDecorView();
			switch (msg.what) {
			case 0:
				Object object = msg.obj;
				if (object != null) {
					noData.setVisibility(View.GONE);
					// A Person opens the personal profile and a NearbyGroup opens the group
					// profile; any other non-null type only hides the no-data text.
					if (object instanceof Person) {
						Person de = (Person) object;
						Intent intent = new Intent(FindSwichActivity.this,PersonageProfileActivity.class);
						intent.putExtra("o_uid", de.getUid());
						startActivity(intent);
					} else if (object instanceof NearbyGroup) {
						NearbyGroup detail = (NearbyGroup) object;
						Intent intent = new Intent(FindSwichActivity.this,GroupProfileActivity.class);
						intent.putExtra("GROUP_UID", detail.getGroup_id());
						startActivity(intent);
					}
				} else {
					noData.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				String desc = (String) msg.obj;
				ToastUtil.showToast(desc, getApplicationContext());
				break;
			default:
				break;
			}
			// Runs for every message type, so the progress dialog always closes.
			ProgressDialogHelper.dismiss();
		}
	};

	private void closeDecorView()
	{
		// peekDecorView returns null if the window's decor view hasn't been created, in which case
		// there is no keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null)        
	      {
			InputMethodManager inputmanger = (InputMethodManager) FindSwichActivity.this.getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
	      }
	}
	
	@Override
	public void onClick(View view) {
		
		closeDecorView();
		
		switch (view.getId()) {
		case R.id.tv_left:
			mFilterPopupView.setCallBack(FindSwichActivity.this);
			// The negative title height is passed as the offset for placing the popup relative to
			// the title bar.
			mFilterPopupView.showPopuWindow(rl_title, -rl_title.getHeight());
			if (mGenderArea != null) {
				initSexCheckText(mGenderArea);
			}
			// The label is shown again in filterCallback once the filter popup reports a result.
			screeningTextView.setVisibility(View.GONE);
			break;
		case R.id.tv_right:
			if (userMediator.isVisitor()) {
				// The statistics record is added only for visitor accounts.
				BehaviorStatistics.getInstance(FindSwichActivity.this).addRecord(
						1, EventNames.clickNearbySearch);
			}
			// Swaps the title bar for the search bar, then focuses the field and opens the
			// keyboard.
			rl_title.setVisibility(View.GONE);
			ll_search.setVisibility(View.VISIBLE);
			searchEditText.setFocusable(true);
			searchEditText.setFocusableInTouchMode(true);
			searchEditText.requestFocus();
			searchEditText.findFocus();
			KeyboardUtil.showKeyboard(FindSwichActivity.this, searchEditText);
			searchEditText.performClick();
			break;

		case R.id.clear:
			// Clearing the text triggers the TextWatcher, which hides the clear button.
			searchEditText.setText("");
			
			noData.setVisibility(View.GONE);
			MainApplication.softInputShown = false;
			break;
		case R.id.search:
			searchEditText.setText("");
			noData.setVisibility(View.GONE);
			rl_title.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			searchEditText.setFocusable(false);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (GetVideoDetailHandler != null) {
			// Drops pending search results so the handler does not open activities or touch views
			// after destroy; the search thread itself keeps running.
			GetVideoDetailHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void filterCallback(ChangeTracker result) {
		screeningTextView.setVisibility(View.VISIBLE);
		// The returned tracker replaces the stored one, and the data is reloaded only when it
		// reports a change, so closing the filter without changes causes no reload.
		mGenderArea = result;
		if (mGenderArea.hasChanged()) {
			newbyFragment.reFreshData();
		}
		initSexCheckText(mGenderArea);
	}
}
