package com.belrevex.moca.view.group;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows one fragment of a list of steps in a container: the checked one is added on first use and
 * shown, the others stay added but hidden, so what was typed in an earlier step is kept. The first
 * step is shown when the manager is made.
 */
public class StepFragmentManager {

	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	/** Fragments given to a transaction already (isAdded turns true only once it has run). */
	private final Set<Fragment> added = new HashSet<Fragment>();

	public StepFragmentManager(FragmentActivity activity, List<Fragment> fragments, int containerId) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		setCheckItem(0);
	}

	public void setCheckItem(int index) {
		if (index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			boolean inContainer = fragment.isAdded() || added.contains(fragment);
			if (i == index) {
				if (!inContainer) {
					ft.add(containerId, fragment);
					added.add(fragment);
				}
				ft.show(fragment);
			} else if (inContainer) {
				ft.hide(fragment);
			}
		}
		ft.commitAllowingStateLoss();
	}
}
