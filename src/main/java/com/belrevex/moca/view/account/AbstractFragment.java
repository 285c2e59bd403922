/*
 * Base class for fragments hosted by LoginMainActivity. On attach it casts the host to
 * LoginMainActivity and fetches the user, location and network-state mediators by name from the
 * shared MediatorManager, so subclasses can use userMediator and loginMainActivity from
 * onCreateView on. It also stops touches from passing through, sets the PaoDaoWindow alpha to 0 on
 * resume, and reports resume and pause to the analytics agent.
 */
package com.belrevex.moca.view.account;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.NetStateMediator;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.belrevex.moca.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class AbstractFragment extends Fragment {

	protected MediatorManager<?> mediatorManager;
	protected UserMediator userMediator;
	protected LocationMediator mapLocMediator;
	protected NetStateMediator netStateMediator;
	protected LoginMainActivity loginMainActivity;

	@Override
	public void onAttach(Activity activity) {
		LogUtils.logTest(getClass().getName());
		// The cast throws ClassCastException if the fragment is attached to any other activity;
		// the mediators are looked up before super.onAttach runs.
		this.loginMainActivity = (LoginMainActivity) activity;
		initMediator();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// consume touches so they don't reach the fragments below
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Any failure while setting the alpha is caught and only printed, so the analytics
			// call below still runs.
			PaoDaoWindow.setWindowAlpha(0f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		MobclickAgent.onResume(loginMainActivity);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(loginMainActivity);
	}

	private void initMediator() {
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		mapLocMediator = (LocationMediator) mediatorManager
				.getMediator("MapLocMediator");
		netStateMediator = (NetStateMediator) mediatorManager
				.getMediator("NetStateMediator");
	}

	protected void hideInputMethod(AbstractFragment fragment) {
		InputMethodManager imm = (InputMethodManager) this.loginMainActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
	}

	protected boolean isOpenGPS() {
		LocationManager lm = (LocationManager) loginMainActivity.getSystemService(Context.LOCATION_SERVICE); 
		// Reports only whether the GPS provider is enabled, not whether a location fix is
		// available.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
