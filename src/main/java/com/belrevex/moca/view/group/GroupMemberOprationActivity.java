/*
 * Lets the user pick a member operation and hands it back to the caller as an activity result.
 * GROUP_PASS_KEY decides the buttons: 1, also the default, shows only the manager delete button,
 * and 2 shows the master delete and manager-setting buttons. The public handlers take a View,
 * matching Android's layout onClick signature. Delete and setting finish with RESULT_OK and the
 * chosen MemberOprationType under OPRATION_TYPE_KEY; cancel and the view handler finish with no
 * result, which the caller sees as cancelled.
 */
package com.belrevex.moca.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrevex.moca.R;
import com.belrevex.moca.view.base.AbstractActivity;

public class GroupMemberOprationActivity extends AbstractActivity {

	public static final String GROUP_PASS_KEY="GROUP_PASS_KEY";
	public static final String OPRATION_TYPE_KEY="OPRATION_TYPE_KEY";
	private static final int GROUP_MANAGER=1;
	private static final int GROUP_MASTER=2;
	
	private Button delByMasterButton ;//删除成员
	private Button delByManagerButton;//删除成员
	private Button settingButton     ;//设置管理员
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_opration_activity);
		
		delByMasterButton = (Button) this.findViewById(R.id.group_member_del);
		delByManagerButton = (Button) this.findViewById(R.id.group_member_del_manager);
		settingButton = (Button) this.findViewById(R.id.group_member_setting);
		
		Intent intent = this.getIntent();
		if (intent != null)
			type=intent.getIntExtra(GROUP_PASS_KEY, GROUP_MANAGER);
		
		// Other values match neither case, so the buttons keep their layout visibility.
		switch(type){
		case GROUP_MANAGER:
			delByMasterButton.setVisibility(View.GONE);
			delByManagerButton.setVisibility(View.VISIBLE);
			settingButton.setVisibility(View.GONE);
			break;
		case GROUP_MASTER:
			delByMasterButton.setVisibility(View.VISIBLE);
			delByManagerButton.setVisibility(View.GONE);
			settingButton.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	public enum MemberOprationType{
		GROUP_MEMBER_DELETE,     //删除人员
		GROUP_MEMBER_SETTING;    //设置管理员
	}
	
	public void OnGroupDeleteMemberClick(View v){
		opration(MemberOprationType.GROUP_MEMBER_DELETE);
	}
	
	public void OnGroupMemberSettingClick(View v){
		opration(MemberOprationType.GROUP_MEMBER_SETTING);
	}

	public void OnGroupCancelClick(View v){
		finish();
	}
	
	public void onGroupViewClick(View v){
		finish();
	}
	
	private void opration(MemberOprationType type){
		// The intent is only returned through setResult, not started, so its target class has no
		// effect here.
		Intent intent = new Intent(this,GroupMemberActivity.class);
		// The enum goes in as a Serializable extra.
		intent.putExtra(OPRATION_TYPE_KEY,type);
		setResult(RESULT_OK,intent);
		finish();
	}
}
