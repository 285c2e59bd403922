/*
 * Shows a group's name, address and introduction, and opens the edit screen for whichever row is
 * tapped. onCreate clears the shared values in GroupModifyFragmentActivity, then fetches the
 * latest profile on the executor. The result comes back to executeHandler as message 2, which
 * fills the rows and seeds those shared values, coordinates included. The edit screens write their
 * saved value back to the same statics. onResume copies them into the profile, so each edit screen
 * receives, through the bundle built in onClick, the group as it stands after earlier edits.
 */
package com.belrevex.moca.view.group.modifyinformation;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.ProgressDialogHelper;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.model.group.GroupProfileInfo;

public class GroupModifyMsgMainFirst extends AbstractGroupModifyFragment implements View.OnClickListener {
	
	RelativeLayout groupNickRela,groupAddressmRela,groupIntroduceRela;
	TextView groupNick,groupAddressm, groupIntroduce,modifyTV;
	Double lat;
	Double lng;
	String groupLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clearing first keeps values saved for a previously opened group from showing here or
		// being copied into this group's profile.
		GroupModifyFragmentActivity.groupNick = null;
		GroupModifyFragmentActivity.groupIntroduce = null;
		GroupModifyFragmentActivity.groupAddressm = null;
		// The profile is static: this screen's arguments replace the group an earlier screen held.
		if (getArguments() != null) {
			groupProfileInfo = (GroupProfileInfo) getArguments().getSerializable("groupProfileInfo");
			if (groupProfileInfo != null) {
				groupInfo = groupProfileInfo.getGroupInfo();
			}
		}
		// The dialog stays up until executeHandler handles message 2, which dismisses it after
		// both success and failure.
		ProgressDialogHelper.show("", mContext);
		MainApplication.getExecutorService().submit(new GetGroupInfoRunnable());
	}
	

	private class GetGroupInfoRunnable implements Runnable {

		@Override
		public void run() {
			// On success, message 2 carries the fetched profile in obj with arg1 set to 0. On
			// failure, obj stays null and arg1 holds the exception's code.
			Message nMessage = mHandler.obtainMessage();
			nMessage.what = 2;
			try {
				// The fetch reads groupInfo from the fragment, so onCreate must have set it from
				// the arguments before this runs.
				GroupProfileInfo groupProfileInfo = groupMediator.getGroupProfileInfo(userMediator.getCurrentUid(), groupInfo.getGroupID(), "");
				GroupInfo groupInfo = groupProfileInfo.getGroupInfo();
				// 更新本地群组资料
				chatMediator.updateGroup(groupInfo.getGroupID(), groupInfo.getNickname(), groupInfo.getAvatar(), 0, 0);
				nMessage.obj = groupProfileInfo;
				nMessage.arg1 = 0;
			} catch (MCException e) {
				e.printStackTrace();
				nMessage.arg1 = e.getCode();
			}
			mHandler.sendMessage(nMessage);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_modify_main_framelayout, container, false);

		groupNick = (TextView) view.findViewById(R.id.group_nick_content);
		groupAddressm = (TextView) view.findViewById(R.id.group_addressm_content);
		modifyTV = (TextView)view.findViewById(R.id.title_bar_centerTextview);
		groupIntroduce = (TextView) view.findViewById(R.id.group_introduce_content);
		modifyTV.setText(mContext.getResources().getString(R.string.group_modify_data));
		
		groupNickRela = (RelativeLayout)view.findViewById(R.id.group_nick_rela);
		groupAddressmRela = (RelativeLayout)view.findViewById(R.id.group_addressm_rela);
		groupIntroduceRela = (RelativeLayout)view.findViewById(R.id.group_introduce_rela);
		
		groupNickRela.setOnClickListener(this);
		groupAddressmRela.setOnClickListener(this);
		groupIntroduceRela.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// While the shared name is still null, as it is right after onCreate, this row shows empty
		// text.
		groupNick.setText(GroupModifyFragmentActivity.groupNick);
		// Copies the shared name, introduction and address into the profile, so the next edit
		// screen gets them through the bundle and sends them with its own change. Until the fetch
		// has seeded them they are cleared, and the profile that came in (the settings screen's
		// own) keeps its values.
		if (GroupModifyFragmentActivity.groupNick != null) {
			groupProfileInfo.getGroupInfo().setNickname(GroupModifyFragmentActivity.groupNick);
			groupProfileInfo.getGroupInfo().setIntroduce(GroupModifyFragmentActivity.groupIntroduce);
			groupProfileInfo.getGroupInfo().setAddress(GroupModifyFragmentActivity.groupAddressm);
			groupProfileInfo.getGroupInfo().setLat(String.valueOf(GroupModifyFragmentActivity.groupAddressmlat));
			groupProfileInfo.getGroupInfo().setLng(String.valueOf(GroupModifyFragmentActivity.groupAddressmlng));
		}
		groupIntroduce.setText(GroupModifyFragmentActivity.groupIntroduce);
		groupAddressm.setText(GroupModifyFragmentActivity.groupAddressm);
		
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	protected void executeHandler(Message msg) {
		super.executeHandler(msg);
		switch (msg.what) {
		case 2:
			ProgressDialogHelper.dismiss();
			// A failed fetch leaves obj null, so the rows and shared values keep what onResume
			// set, which is empty right after onCreate.
			if (msg.obj != null) {
				groupProfileInfo = (GroupProfileInfo) msg.obj;
				groupInfo = groupProfileInfo.getGroupInfo();
				if (groupInfo != null) {
					groupNick.setText(groupInfo.getNickname());
					groupIntroduce.setText(groupInfo.getIntroduce());
					groupAddressm.setText(groupInfo.getAddress());
					
					GroupModifyFragmentActivity.groupNick = groupInfo.getNickname();
					GroupModifyFragmentActivity.groupIntroduce = groupInfo.getIntroduce();
					GroupModifyFragmentActivity.groupAddressm = groupInfo.getAddress();
					
					groupLocation = groupInfo.getAddress();
					// The coordinates arrive as strings and are parsed so the shared values hold
					// doubles. onResume turns them back into strings with String.valueOf for the
					// profile.
					lat = Double.valueOf(groupInfo.getLat());
					lng = Double.valueOf(groupInfo.getLng());
					GroupModifyFragmentActivity.groupAddressmlat = lat;
					GroupModifyFragmentActivity.groupAddressmlng = lng;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Every row puts the same profile object under the key the edit screens read in onCreate;
		// only the fragment tag differs.
		Bundle bundle = new Bundle();
		bundle.putSerializable("groupProfileInfo", groupProfileInfo);
		switch (view.getId()) {
		case R.id.group_nick_rela:
			mFragmentCreator.createFragmentMine("MODIFY_GROUP_INFORMATION_NICKNAME", true, bundle);
			break;
		case R.id.group_addressm_rela:
			mFragmentCreator.createFragmentMine("MODIFY_GROUP_INFORMATION_ADDRESS", true, bundle);
			break;
		case R.id.group_introduce_rela:
			mFragmentCreator.createFragmentMine("MODIFY_GROUP_INFORMATION_INTRODUCE", true, bundle);
			break;
		default:
			break;
		}
		
	}
}
