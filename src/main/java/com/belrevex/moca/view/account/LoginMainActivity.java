/*
 * Hosts the account screens (choice, login, register, profile) in one container, building each
 * fragment by tag through FragmentCreator and swapping it in with showFragment. Clicks, activity
 * results and image-picker callbacks are sent to whichever fragment sits in the container, chosen
 * by its tag and cast to the matching class. Back handling finishes the activity instead of
 * popping the last back-stack entry, so the container is never left empty.
 */
package com.belrevex.moca.view.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrevex.moca.R;
import com.belrevex.moca.stats.BehaviorStatistics;
import com.belrevex.moca.stats.EventNames;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.belrevex.moca.util.PicUploader;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.base.AbstractFragmentActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;
import com.umeng.analytics.MobclickAgent;

public class LoginMainActivity extends AbstractFragmentActivity {
	/**
	 * Intent extra naming the first fragment; without it USER_LOGIN_CHOOSE is shown.
	 */
	public static final String EXTRA_FRAGMENT_TAG = "fragment_tag";
	private Context context = this;
	public FragmentCreator fragmentCreator;
	private FragmentManager fragmentManager;
	/**
	 * Set by the upload clicks and given every activity result first.
	 */
	private PicUploader picUploader;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginmain_activity);
		BehaviorStatistics.getInstance(this).loadPending();
		fragmentManager = getSupportFragmentManager();
		fragmentCreator = FragmentCreator.getInstance();
		String tag = getIntent().getStringExtra(EXTRA_FRAGMENT_TAG);
		// Passing true puts even the first fragment on the back stack. That is why
		// dispatchKeyEvent finishes when the count is 1.
		createFragment(tag != null ? tag : "USER_LOGIN_CHOOSE", true);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onRegisterClick(View v) {
		BehaviorStatistics.getInstance(this).addRecord(1, EventNames.clickLoginRegister);
		MobclickAgent.onEvent(this, "login_main_register");
		createFragment("register_telcode_fragment", true);
	}

	public void onLoginClick(View v) {
		MobclickAgent.onEvent(this, "login_main_login");
		createFragment("login_fragment", true);
	}

	public void createFragment(String tag, boolean replace) {
		showFragment(tag, fragmentCreator.createFragment(tag), replace);
	}

	/**
	 * Same as the two-argument form but hands the bean to the new fragment, carrying sign-in data
	 * between steps.
	 */
	public void createFragment(String tag, boolean replace, RegisterUserBean userBean) {
		showFragment(tag, fragmentCreator.createFragment(tag, userBean), replace);
	}

	/**
	 * With replace true the change goes on the back stack and is animated, except for the two
	 * entry screens. With false it replaces without a back-stack entry. commitAllowingStateLoss
	 * lets a commit happen after state is saved, such as from a handler result, at the cost of the
	 * change being lost if the activity is restored.
	 */
	private void showFragment(String tag, AbstractFragment fragment, boolean replace) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (replace) {
			if (!"loginmain_fragment".equals(tag)
					&& !"USER_LOGIN_CHOOSE".equals(tag)) {
				fragmentTransaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out,
						R.anim.fragment_popu_in, R.anim.fragment_popu_out);
			}
			fragmentTransaction.replace(R.id.login_main, fragment, tag);
			fragmentTransaction.addToBackStack(null);
		} else {
			fragmentTransaction.replace(R.id.login_main, fragment, tag);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean doKey = true;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (action == KeyEvent.ACTION_UP) {
				int fragmentCounts = fragmentManager.getBackStackEntryCount();
				// For example, the entry screen plus login_fragment makes 2: the first back pops
				// to 1, and the next back finishes.
				if (fragmentCounts == 1) {
					this.finish();
				} else {
					doKey = super.dispatchKeyEvent(event);
				}
			} else {
				doKey = super.dispatchKeyEvent(event);
			}
		} else {
			doKey = super.dispatchKeyEvent(event);
		}
		return doKey;
	}

	public void onClickBack(View v) {
		hideInputMethod();
		// Hiding the keyboard first needs the current fragment's view, which is gone after the
		// pop.
		fragmentManager.popBackStack();
	}

	 public void onClickFinish(View v) {
		 BehaviorStatistics.getInstance(this).addRecord(1, EventNames.clickAuthCancel);
	 this.finish();
	 }

	/**
	 * Needs a fragment with a live view in the container, since both are used without a null
	 * check.
	 */
	protected void hideInputMethod() {
		AbstractFragment fragment = (AbstractFragment) fragmentManager.findFragmentById(R.id.login_main);
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// The picker sees the result before the current fragment does.
		if (picUploader != null) {
			picUploader.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		}
		AbstractFragment fragment = (AbstractFragment) fragmentManager.findFragmentById(R.id.login_main);
		if (fragment != null && fragment.getTag() != null) {
			if (fragment.getTag().equals("register_interest_fragment")) {
				((RegisterInterestFragment) fragment).onActivityResult(requestCode, resultCode, imageReturnedIntent);
			}
			if (fragment.getTag().equals("register_abroad_fragment")) {
				((RegisterAbroadFragment) fragment).onActivityResult(requestCode, resultCode, imageReturnedIntent);
			}
			if (fragment.getTag().equals("USER_LOGIN_CHOOSE")) {
				// A null intent, as from a cancelled screen, calls showError instead of
				// forwarding.
				if(imageReturnedIntent != null){
				((LoginChooseFragment) fragment).onActivityResult(requestCode, resultCode, imageReturnedIntent);
				}else{
					((LoginChooseFragment) fragment).showError();
				}
			}
		}
	}

	public void onFeedbackClick(View view) {
		AbstractFragment fragment = (AbstractFragment) fragmentManager.findFragmentById(R.id.login_main);
		if (fragment != null && fragment.getTag() != null) {
			if (fragment.getTag().equals("register_telcode_fragment")) {
				MobclickAgent.onEvent(this, "register_bitmap_feedback");
			} else if (fragment.getTag().equals("register_telphone_fragment")) {
				MobclickAgent.onEvent(this, "register_telephone_feedback");
			} else if (fragment.getTag().equals("loginmain_fragment")) {
				MobclickAgent.onEvent(this, "login_main_feedback");
			}
		}

		// Opened for every screen; only the three tags above also log an event.
		Intent feedbackActivity = new Intent(this, ConversationActivity.class);
		startActivity(feedbackActivity);

	}

	public void onProfileUploadClick(View view) {
		picUploader = new PicUploader(this, PicUploader.ImageTpye.HEADIMAGE);
		picUploader.showPickerDialog();
		// The URL callback assumes RegisterProfileFragment is still in the container when the
		// upload ends.
		picUploader.setListener(new PicUploader.ImageLoadListener() {

			public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
			}

			public void imageLoaded(String imageUrl) {

				if (!StringUtil.isEmpty(imageUrl)) {
					AbstractFragment fragment = (AbstractFragment) fragmentManager.findFragmentById(R.id.login_main);
					((RegisterProfileFragment) fragment).onClickUploadAvatar(imageUrl);
				}
			}
		});
	}

	public void onRegisterUploadClick(String name, LocationInfo loc) {
		// Album picker tied to a name and location. The bitmap callback passes its URL to
		// RegisterInterestFragment, assumed to be current.
		picUploader = new PicUploader(this, name, PicUploader.ImageTpye.ALBUM, loc);
		picUploader.showPickerDialog();
		picUploader.setListener(new PicUploader.ImageLoadListener() {

			public void imageLoaded(Bitmap bitmap, String bitmapUrl) {
				AbstractFragment fragment = (AbstractFragment) fragmentManager.findFragmentById(R.id.login_main);
				((RegisterInterestFragment) fragment).onClickAddImage(bitmapUrl);
			}

			public void imageLoaded(String imageUrl) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Applies to every finish, including the one from the back key, so each exit uses the same
		// closing animation.
		overridePendingTransition(0, R.anim.fragment_hide_in_center);
	}

	@Override
	protected void onPause() {

		// Exceptions are caught and printed so the pause still reaches loadPending and
		// super.onPause.
		try {
			PaoDaoWindow.setWindowAlpha(1.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BehaviorStatistics.getInstance(this).loadPending();
		super.onPause();
	}
}
