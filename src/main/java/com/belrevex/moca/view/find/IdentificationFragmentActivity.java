/*
 * Hosts the video identification list by placing a new IdentificationFragment into the fl_content
 * container, under a title bar whose right button opens the sex filter screen. The right button's
 * label reflects the stored gender filter. It is refreshed in initData and on every resume, so it
 * picks up a changed preference after returning to this screen.
 */
package com.belrevex.moca.view.find;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SettingMediator;
import com.belrevex.moca.model.prefs.PrefKeys;
import com.belrevex.moca.view.base.RunwayBaseFragmentActivity;

/**
 * 视频认证页面
 */
public class IdentificationFragmentActivity extends RunwayBaseFragmentActivity {

	private IdentificationFragment identyfragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private TextView tv_right;
	private SettingMediator settingMediator;
	private int gender;

	@Override
	protected void initMediator() {
	}

	@Override
	protected void initView() {
		mView = (ViewGroup) View.inflate(this, R.layout.identification_layout,
				null);
		tv_right = (TextView) findViewById(R.id.tv_right);
		settingMediator = (SettingMediator) MediatorManager.getInstance()
				.getMediator("SettingMediator");
		// A new fragment is created here rather than using the shared instance from
		// IdentificationFragment.getInstance().
		identyfragment = new IdentificationFragment();
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fl_content, identyfragment,
				"identy_Fragment");
		fragmentTransaction.commit();
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		initSexCheckText();

	}

	@Override
	protected void onClickEvent(View v) {

	}

	@Override
	public void onLeftClick() {
		finish();

	}

	@Override
	public void onRightClick() {

		Intent intent = new Intent(context, SexFilterDialogActivity.class);
		// Passes isIdenty=true to the filter screen, which is opened through the context field.
		intent.putExtra("isIdenty", true);
		context.startActivity(intent);

	}

	@Override
	public int getTitleStyle() {

		titleManager.setTitleBar(2, "", "视频认证", 1, "筛选");
		return 1;
	}

	
	// 初始化性别筛选标志
	private void initSexCheckText() {
		gender = settingMediator.getInt(PrefKeys.nearbyFilterGender, 2);
		// Labels the right button: 0 adds (女), 1 adds (男) and 2 shows the bare label. Any other
		// value leaves the text unchanged.
		switch (gender) {
		case 0:
			tv_right.setText("筛选 (女)");
			break;
		case 1:
			tv_right.setText("筛选 (男)");
			break;
		case 2:
			tv_right.setText("筛选");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初始化性别筛选标志
		initSexCheckText();
	}

}
