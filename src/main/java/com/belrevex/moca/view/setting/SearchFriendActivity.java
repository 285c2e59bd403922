/*
 * Static friend-search screen that inflates its layout, with a back button that simply finishes
 * the activity.
 */
package com.belrevex.moca.view.setting;

import android.os.Bundle;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.view.AbstractActivity;

public class SearchFriendActivity extends AbstractActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_activity);
	}
	public void onClickBack(View v){
		finish();
	}
}
