/*
 * Base fragment for group profile screens, with shared fields that stay null until onCreate has
 * run. onAttach keeps the host, which must be a GroupProfileActivity. onCreate points the
 * FragmentCreator singleton at the groupProfileContainer layout and the host's support fragment
 * manager. It then looks up the user, group and chat mediators by name from the MediatorManager
 * singleton.
 */
package com.belrevex.moca.view.group.groupprofile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.util.LogUtils;
import com.belrevex.moca.view.account.FragmentCreator;
import com.belrevex.moca.view.group.GroupProfileActivity;

public class GroupProfileFragment extends Fragment {

	protected ChatMediator chatMediator;

	protected MediatorManager<?> mediatorManager;

	protected GroupFacade groupMediator;

	protected UserMediator userMediator;
	
	protected Context mContext;
	
	protected FragmentCreator mFragmentCreator ;

	protected GroupProfileActivity mGroupProfileActivity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host of any other type makes this cast throw ClassCastException.
		mGroupProfileActivity = (GroupProfileActivity) activity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logTest(getClass().getName());
		mContext = getActivity();
		mFragmentCreator = FragmentCreator.getInstance();
		mFragmentCreator.setMainViewLayout(R.id.groupProfileContainer);
		// Relies on onAttach having run first, since mGroupProfileActivity is set there.
		mFragmentCreator.setFragmentManager(mGroupProfileActivity.getSupportFragmentManager());
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");
		chatMediator = (ChatMediator) mediatorManager
				.getMediator("ChatMediator");
	}
	

}
