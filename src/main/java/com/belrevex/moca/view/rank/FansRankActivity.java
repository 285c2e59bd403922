/*
 * Hosts the two fan-ranking pages for the uid passed in the intent, switched by a radio group.
 * onCreate reads the uid and nickname extras and builds the title. It then creates the switcher
 * adapter before fillAdapter adds FansLocalFragment at index 0 and FansAllFragment at index 1.
 * That order must match the positions the radio listener selects. The help link opens a web page
 * with the FAQ address.
 */
package com.belrevex.moca.view.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.location.AmapLocationService;
import com.belrevex.moca.mediator.FriendMediator;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.RunwaySpecialTitleFragmentActivity;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.webview.WebviewActivity;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentArrayPagerAdapter;
import com.belrevex.moca.view.widget.fragmentswicher.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

public class FansRankActivity extends RunwaySpecialTitleFragmentActivity implements AmapLocationService.LocationCallback{
	private RadioGroup rgArea;
    private RadioButton rbLocal;
    private static RadioButton rbGloblo;
    private FragmentSwitcher mFragmentSwitcher;
    private FragmentArrayPagerAdapter mFragmentAdapter;
    private TextView nicknameTextView;
    private TextView tv_help;
    private UserMediator userMediator;
    private FansLocalFragment LocalFragment;
	private LocationMediator mapLocMediator;
	private String uid;
	private FriendMediator friendMediator;
	private String nickName;
	private FansAllFragment fansAllFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_rank);
		// getStringExtra returns null when an extra is absent. A null nickname falls to the plain
		// title below.
		uid = getIntent().getStringExtra("uid");
		nickName = getIntent().getStringExtra("nickName");
		initMediator();
		initView();
		//加载昵称
		if (StringUtil.isNotEmpty(nickName)) {
			String usearNickname = nickName;
			// Length is counted in bytes of the platform default charset, which is UTF-8 on
			// Android. A four-character Chinese nickname (12 bytes) is passed to truncateToBytes
			// with limit 10 and gets "..." added. A ten-letter Latin name (10 bytes) is kept
			// whole.
			if (nickName.getBytes().length > 10){
				usearNickname = StringUtil.truncateToBytes(nickName, 10) + "...";
			}
			nicknameTextView.setText(ExpressionUtil.getExpressionString(this, usearNickname + "的粉丝榜", false));
		}else{
			nicknameTextView.setText("粉丝榜");
		}
		// initializeFragmentSwitcher must run before fillAdapter, which adds to the adapter it
		// creates. setCurrentItem(0) then opens the local page.
		initializeFragmentSwitcher();
		fillAdapter();
		mFragmentSwitcher.setCurrentItem(0);
	}
	private void initMediator() {
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		friendMediator = (FriendMediator) mediatorManager
				.getMediator("FriendMediator");
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	}
	
	private void initView() {
		tv_help = (TextView)findViewById(R.id.tv_help);
		tv_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickHelp(v);
			}
		});
		nicknameTextView = (TextView) findViewById(R.id.title);
		rgArea = (RadioGroup) findViewById(R.id.rg_area);
		rbLocal = (RadioButton) findViewById(R.id.rb_local);
		rbGloblo = (RadioButton) findViewById(R.id.rb_globlo);
		
		// Radio ids map to the positions set in fillAdapter: rb_local to 0 (FansLocalFragment) and
		// rb_globlo to 1 (FansAllFragment). mFragmentSwitcher is assigned later in onCreate, so
		// this listener relies on no check change firing before then.
		rgArea.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_local) {
					rbLocal.setChecked(true);
					mFragmentSwitcher.setCurrentItem(0);
				} else if (checkedId == R.id.rb_globlo) {
					rbGloblo.setChecked(true);
					mFragmentSwitcher.setCurrentItem(1);
				}
			}

		});

	}
    private void initializeFragmentSwitcher() {
        mFragmentSwitcher = (FragmentSwitcher) findViewById(R.id.fragmentswicher_layout);

        mFragmentAdapter = new FragmentArrayPagerAdapter(getSupportFragmentManager());
        mFragmentSwitcher.setAdapter(mFragmentAdapter);
    }
    
    /**
	 * 加载所有fragment到adapter中去
	 */
    private void fillAdapter() {
    	// Each fragment fetches its own list for this uid: scope "1" for the local page and "0"
    	// for the all-server page.
    	List<Fragment> fragmentList = new ArrayList<Fragment>();
    	
    	LocalFragment = new FansLocalFragment(uid);//本地
    	fragmentList.add(LocalFragment);
    	fansAllFragment = new FansAllFragment(uid);//全服
    	fragmentList.add(fansAllFragment);
		
		mFragmentAdapter.addAll(fragmentList);
	}
    public void onClickBack(View v) {
        finish();
    }
    public void onClickHelp(View v) {
		Intent faqIntent = new Intent(this, WebviewActivity.class);
		faqIntent.putExtra("url", ApiEndpoints.getFaqUrl());
		faqIntent.putExtra("title", getString(R.string.setting_feedback_fqq));
		startActivity(faqIntent);
    }
    
	@Override
	public void onLocationGetCallBack(boolean isSuccess, LocationInfo locationInfo) {
	}
}
