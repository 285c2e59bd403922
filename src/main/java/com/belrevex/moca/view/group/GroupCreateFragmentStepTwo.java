/*
 * Supplies the view for a group-creation step: it focuses the text field and copies the groupName
 * argument into a static field that getgroupName returns.
 */
package com.belrevex.moca.view.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrevex.moca.R;

public class GroupCreateFragmentStepTwo extends Fragment {
	/**
	 * Static, so every instance shares it and the argument of the most recently created view wins;
	 * it is null until a view has been created.
	 */
	public static String groupName;

	public static String getgroupName() {
		return groupName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_create_fragment_two, container, false);
		EditText tem = (EditText) view.findViewById(R.id.group_two);
		tem.requestFocus();

		Bundle bundle = getArguments();
		// The arguments must include groupName: a missing bundle or key makes this line throw a
		// NullPointerException.
		groupName = bundle.get("groupName").toString();
		return view;

	}
}
