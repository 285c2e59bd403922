/*
 * A FragmentActivity base that reports screens to the analytics agent and keeps the same shared
 * foreground flag and mediator state as AbstractActivity, without feedback sync or login. The
 * mediator is stored in a static field that onCreateView sets each time it runs, and onResume and
 * onStop use it.
 */
package com.belrevex.moca.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.belrevex.moca.core.AppForegroundState;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.umeng.analytics.MobclickAgent;

public class AbstractFragmentActivity extends FragmentActivity {

	protected MediatorManager<?> mediatorManager;
	/**
	 * Static, so every instance of this class and its subclasses shares the last value set in
	 * onCreateView.
	 */
	private static UserMediator userMediator;
	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		if (!AppForegroundState.isActive) {
			AppForegroundState.isActive = true;
			userMediator.setForegroundState(1);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {

		super.onStop();

		if (!AppForegroundState.isRunningForeground(this)) {
			AppForegroundState.isActive = false;
			userMediator.setForegroundState(0);
		}
	}

}
