/*
 * Sets up a screen with a radio group and a list view. On create, it fetches one activity's
 * details on a new thread and prints the result to standard output. Choosing the
 * radiobutton_myatcivity button fetches the same details again on another new thread and drops the
 * result; other choices do nothing. Both fetches print and swallow MCException.
 */
package com.belrevex.moca.view.groupactivities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.mediator.GroupFacade;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.group.GroupActivityInfo;
import com.belrevex.moca.view.base.AbstractActivity;
import com.belrevex.moca.view.xlistview.ExtendedListView;

import java.util.List;

/**
 * 
 * 圈子 -- 活动组件 --- 活动列表
 * 
 */
public class GroupActivityList extends AbstractActivity {
	private ExtendedListView listview;
	private List<GroupActivityInfo> myGroupActivityList, groupActivityList;
	private UserMediator userMediator;
	private GroupFacade groupMediator;
	private RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupactivity_activity);
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		groupMediator = (GroupFacade) mediatorManager.getMediator("GroupMediator");

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		listview = (ExtendedListView) findViewById(R.id.group_activity_listview);

		// The fetch runs on a plain new thread because it blocks; its output only goes to standard
		// output.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					GroupActivityInfo groupActivityInfo = groupMediator.getGroupActivityDetail("100069");
					System.out.println(groupActivityInfo.toString());
				} catch (MCException e) {
					System.out.println(e);
					e.printStackTrace();
				}

			}
		}).start();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {

					case R.id.radiobutton_myatcivity:
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									groupMediator.getGroupActivityDetail("100069");
								} catch (MCException e) {
									System.out.println(e);
									e.printStackTrace();
								}

							}
						}).start();

						break;

					default:
						break;
				}

			}
		});

	}

	/**
	 * Takes a View so it fits the click-handler signature; it simply goes back.
	 */
	public void onClickBack(View view) {
		onBackPressed();
	}

}
