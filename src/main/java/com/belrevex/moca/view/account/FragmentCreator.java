/*
 * Builds fragments from string tags and swaps them into one host container through a single shared
 * instance. Account and login screens come from createFragment, which returns the fragment with a
 * RegisterUserBean packed into its arguments and leaves showing it to the caller. Group, rank and
 * login-switch screens go through the public createFragmentMine, which builds the fragment and
 * then replaces the container's content in one call. setFragmentManager and setMainViewLayout
 * supply the state that showing and onClickBack use. The fragment shown last is kept so
 * addOnActivityResult can pass activity results on to it.
 */
package com.belrevex.moca.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrevex.moca.R;
import com.belrevex.moca.view.group.GroupApplicationFragment;
import com.belrevex.moca.view.group.GroupMemberFragment;
import com.belrevex.moca.view.group.groupprofile.GroupActivityFragment;
import com.belrevex.moca.view.group.groupprofile.GroupIntroduceFragement;
import com.belrevex.moca.view.group.groupprofile.GroupSettingFragment;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyMsgAddress;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyMsgIntroduce;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyMsgMainFirst;
import com.belrevex.moca.view.group.modifyinformation.GroupModifyMsgNickName;
import com.belrevex.moca.view.rank.CharmFragment;
import com.belrevex.moca.view.rank.WealthFragment;

public class FragmentCreator {
	
	/**
	 * Tags for the account flow that createFragment accepts. Each tag is a plain string compared
	 * with equals, so callers may pass these constants or equal literals.
	 */
	public static final String LOGIN_FRAGMENT_TAG = "login_fragment";
	public static final String LOGINMAIN_FRAGMENT_TAG = "loginmain_fragment";
	public static final String REGISTER_TELCODE_FRAGMENT_TAG = "register_telcode_fragment";
	public static final String REGISTER_TELPHONE_FRAGMENT_TAG = "register_telphone_fragment";
	public static final String REGISTER_PROFILE_FRAGMENT_TAG = "register_profile_fragment";
	public static final String REGISTER_INTEREST_FRAGMENT_TAG = "register_interest_fragment";
	public static final String BIND_TELEPHONE_FRAGMENT_TAG = "bind_telephone_fragment";
	public static final String BIND_TELEPHONE_REGISTERD_FRAGMENT_TAG = "bind_telephone_registerd_fragment";
	public static final String BIND_ACCOUNT_FRAGMENT_TAG = "bind_account_fragment";
	public static final String RESET_PASSWORD_FRAGMENT = "reset_password_fragment";
	public static final String BIND_TELEPHONE_RESET_FPWD_ABROAD_TAG = "bind_telephone_reset_pwd_abroad_fragment";
	public static final String BIND_TELEPHONE_REGISTERD_FRAGMENT_ABROAD_TAG = "bind_telephone_registerd_abroad_fragment";
	public static final String REGISTER_ABROAD_FRAGMENT_TAG = "register_abroad_fragment";
	
	/**
	 * USER_LOGIN_SWITCH is accepted by both factories, while USER_LOGIN_CHOOSE builds the same
	 * class as LOGINMAIN_FRAGMENT_TAG in createFragment.
	 */
	public static final String USER_LOGIN_SWITCH="USER_LOGIN_SWITCH";
	public static final String USER_LOGIN_CHOOSE="USER_LOGIN_CHOOSE";
	
	
	/**
	 * Supplied by setFragmentManager. showFragment begins its transactions on it, and onClickBack
	 * pops its back stack.
	 */
	private FragmentManager fragmentManager;
	
	/**
	 * Id of the container view whose content showFragment replaces.
	 */
	private int mainViewLayout;
	
	/**
	 * Created on the first getInstance call and shared by every caller, so the manager and layout
	 * set last apply to all users of the creator.
	 */
	private static FragmentCreator instance = null;//用于实现单例的变量
	
	/**
	 * The fragment most recently shown by showFragment or passed to setCurFragment.
	 * addOnActivityResult forwards results to it.
	 */
	Fragment curFragment;
	
	private FragmentCreator(){}	
	
	/**
	 *单例模式 
	 */
	public static FragmentCreator getInstance(){		
		// The outer check skips locking once the instance exists. The inner check, made while
		// holding the lock, stops a second thread that also saw null from building another
		// instance.
		if(instance == null){
				synchronized (FragmentCreator.class) {							
				if(instance == null){
					instance = new FragmentCreator();
				}
			}	
		}		
		return instance;
	}
	
	/**
	 * Key under which createFragment stores the RegisterUserBean in the fragment's arguments.
	 */
	public static final String REGISTER_AGRUMENTS_KEY = "bundle";
		
	/**
	 * Each call builds a new fragment chosen by tag. For example, both LOGINMAIN_FRAGMENT_TAG and
	 * USER_LOGIN_CHOOSE yield a LoginChooseFragment.
	 */
	public synchronized AbstractFragment createFragment(String tag, RegisterUserBean args){
		AbstractFragment fragment = null;
		if(tag.equals(LOGINMAIN_FRAGMENT_TAG)){
			fragment = new LoginChooseFragment();
		}else if(tag.equals(REGISTER_TELCODE_FRAGMENT_TAG)){
			fragment = new RegisterTelCodeFragment();
		}else if(tag.equals(REGISTER_TELPHONE_FRAGMENT_TAG)){
			fragment = new RegisterTelephoneFragment();
		}else if(tag.equals(REGISTER_PROFILE_FRAGMENT_TAG)){
			fragment = new RegisterProfileFragment();
		}else if(tag.equals(REGISTER_INTEREST_FRAGMENT_TAG)){
			fragment = new RegisterInterestFragment();
		}else if(tag.equals(BIND_TELEPHONE_FRAGMENT_TAG)){
			fragment = new BindPhoneFragment();
		}else if(tag.equals(BIND_TELEPHONE_REGISTERD_FRAGMENT_TAG)){
			fragment = new BindPhoneLoginFragment();
		}else if(tag.equals(BIND_ACCOUNT_FRAGMENT_TAG)){
			fragment = new BindAccountFragment();
		}else if(tag.equals(BIND_TELEPHONE_RESET_FPWD_ABROAD_TAG)){
			fragment = new AbroadSetPwdFragment();
		}else if(tag.equals(BIND_TELEPHONE_REGISTERD_FRAGMENT_ABROAD_TAG)){
			fragment = new AbroadBindPhoneFragment();
		}else if(tag.equals(LOGIN_FRAGMENT_TAG)){
			fragment = new LoginFragment();
		} else if(tag.equals(REGISTER_ABROAD_FRAGMENT_TAG)){
			fragment = new RegisterAbroadFragment();
		}else if(tag.equals(RESET_PASSWORD_FRAGMENT)){
			fragment = new ResetPassWordFragment();
		}else if(tag.equals(USER_LOGIN_SWITCH)){
			fragment = new LoginSwitchUserFragment();
		}else if(tag.equals(USER_LOGIN_CHOOSE)){
			fragment = new LoginChooseFragment();
		}
		// A bundle is attached on every call, even when args is null. A fragment from
		// createFragment(tag) therefore has arguments in which the key maps to null.
		Bundle bundle = new Bundle();
		bundle.putSerializable(REGISTER_AGRUMENTS_KEY, args);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	/**
	 * Same as the two-argument form with no bean, so the key holds null.
	 */
	public AbstractFragment createFragment(String tag){
		return createFragment(tag, null);
	}
	
	
	
	//用于确定替换哪个主显示的Fragment
	public void createFragmentMine(String tag, boolean back, Bundle bundle){
		// This local variable hides the field of the same name; showFragment copies it into the
		// field.
		Fragment curFragment = createFragmentMine(tag,bundle);
		showFragment(tag, curFragment, back);
	}
	
	/**
	 * Tags for the group-information editing screens handled by createFragmentMine.
	 */
	public static final String MODIFY_GROUP_INFORMATION_MAIN="MODIFY_GROUP_INFORMATION_MAIN";
	public static final String MODIFY_GROUP_INFORMATION_NICKNAME="MODIFY_GROUP_INFORMATION_NICKNAME";
	public static final String MODIFY_GROUP_INFORMATION_ADDRESS="MODIFY_GROUP_INFORMATION_ADDRESS";
	public static final String MODIFY_GROUP_INFORMATION_INTRODUCE="MODIFY_GROUP_INFORMATION_INTRODUCE";
	/**
	 * Unlike createFragment, arguments are set here only when a bundle is given, so a null bundle
	 * leaves the fragment with no arguments at all.
	 */
	private synchronized Fragment createFragmentMine(String tag, Bundle args){
		Fragment fragment = null;
		if(tag.equals(MODIFY_GROUP_INFORMATION_MAIN)){
			fragment = new GroupModifyMsgMainFirst();
		}else if(tag.equals(MODIFY_GROUP_INFORMATION_NICKNAME)){
			fragment = new GroupModifyMsgNickName();
		}else if(tag.equals(MODIFY_GROUP_INFORMATION_ADDRESS)){
			fragment = new GroupModifyMsgAddress();
		}else if(tag.equals(MODIFY_GROUP_INFORMATION_INTRODUCE)){
			fragment = new GroupModifyMsgIntroduce();
		}else if(tag.equals(GROUP_PROFILE_INTRODUCE)){
			fragment = new GroupIntroduceFragement();
		}else if(tag.equals(GROUP_PROFILE_ACTIVITY)){
			fragment = new GroupActivityFragment();
		}else if(tag.equals(GROUP_PROFILE_SETTING)){
			fragment = new GroupSettingFragment();
		}else if(tag.equals(USER_LOGIN_SWITCH)){
			fragment = new LoginSwitchUserFragment();
		}else if(tag.equals(WEALTH_RANK_FRAGMENT)){
			fragment = new WealthFragment();
		}else if(tag.equals(CHARM_RANK_FRAGMENT)){
			fragment = new CharmFragment();
		}
		else if(tag.equals(GROUP_MEMBER_FRAGMENT)){
			fragment = new GroupMemberFragment();
		}
		else if(tag.equals(GROUP_APPLICATION_FRAGMENT)){
			fragment = new GroupApplicationFragment();
		}
		if(args!= null){
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	/**替换显示页面操作**/
	private void showFragment(String tag, Fragment curFragment, boolean back){
		// The field is updated before the transaction is built, so results forwarded afterwards
		// reach the new fragment.
		this.curFragment = curFragment;
		FragmentTransaction tran = fragmentManager.beginTransaction();
		if(back){
			// Strings are compared with != here, so the animations are skipped only when tag is
			// the same String object as one of these four constants.
			if(tag!=LOGINMAIN_FRAGMENT_TAG&&tag!=USER_LOGIN_CHOOSE&&tag!=GROUP_PROFILE_SETTING&&tag!=GROUP_PROFILE_ACTIVITY){
				tran.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out, R.anim.fragment_popu_in, R.anim.fragment_popu_out);
			}
			// Passing the tag to replace lets the fragment be found later by tag through the
			// manager.
			tran.replace(mainViewLayout, curFragment,tag);
			// A null name records an unnamed entry, and each popBackStack call undoes the latest
			// one.
			tran.addToBackStack(null);
		} else {
			// Without a back-stack entry, the fragment being replaced is not restored by a later
			// onClickBack.
			tran.replace(mainViewLayout, curFragment,tag);
		}
		// FragmentTransaction.commit schedules the change rather than running it at once.
		tran.commit();
	}
	
/**
 * 群组信息
 */
	public static final String GROUP_PROFILE_INTRODUCE="GROUP_PROFILE_INTRODUCE";
	/**
	 * Tags for group profile pages, ranking lists and group member and application screens built
	 * by createFragmentMine.
	 */
	public static final String GROUP_PROFILE_ACTIVITY="GROUP_PROFILE_ACTIVITY";
	public static final String GROUP_PROFILE_SETTING="GROUP_PROFILE_SETTING";
	public static final String WEALTH_RANK_FRAGMENT = "WEALTH_RANK_FRAGMENT";
	public static final String CHARM_RANK_FRAGMENT = "CHARM_RANK_FRAGMENT";
	public static final String GROUP_MEMBER_FRAGMENT = "GROUP_MEMBER_FRAGMENT";
	public static final String GROUP_APPLICATION_FRAGMENT = "GROUP_APPLICATION_FRAGMENT";
	
	
	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	
	}
	
	public int getMainViewLayout() {
		return mainViewLayout;
	}

	public void setMainViewLayout(int mainViewLayout) {
		this.mainViewLayout = mainViewLayout;
	}
	
	/**
	 * 返回按键操作
	 */
	public void onClickBack(){	
		// Does nothing until a manager has been set. Otherwise it undoes the most recent
		// transaction shown with back set to true.
		if(fragmentManager != null){
			fragmentManager.popBackStack();
		}
	}
	
	//将Activity的回调转发给当前页面
	public void addOnActivityResult(int requestCode, int resultCode, Intent data){
		// Only the fragment recorded in curFragment receives the result, so one shown by other
		// means must be registered through setCurFragment.
		if(curFragment != null){
			curFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public Fragment getCurFragment() {
		return curFragment;
	}

	/**
	 * Lets a caller redirect where addOnActivityResult forwards, for example to a fragment it
	 * added without going through showFragment.
	 */
	public void setCurFragment(Fragment curFragment) {
		this.curFragment = curFragment;
	}
	
}
