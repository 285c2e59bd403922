/*
 * Supplies the view for one step of group creation by inflating its layout into the given
 * container without attaching it; it keeps no state.
 */
package com.belrevex.moca.view.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrevex.moca.R;

public class GroupCreateFragmentStepOne extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.group_create_fragment_one, container, false);

	}
}
