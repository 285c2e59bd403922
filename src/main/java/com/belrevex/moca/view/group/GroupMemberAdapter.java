/*
 * Binds a list of Person objects to group member rows, filling in the avatar, nickname, VIP mark,
 * video-auth badge, distance and online time, age, gender and latest dynamic for each. getView
 * reuses inflated rows through a ViewHolder kept in the row's tag and stores that holder in a
 * shared field. It then calls checkBoxView and showTitle, which read that field and each person's
 * level in the current group. Checkboxes appear only after showCheckBox is called with an
 * operation type. Toggling one updates the uid-keyed selection map and notifies the hosting
 * activity, and hideCheckBox clears that map.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.MemberPostBean;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;
import java.util.TreeMap;

public class GroupMemberAdapter extends BaseAdapter {

	private List<Person> dataList;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so it is only
	 * meaningful to the helpers during that call.
	 */
	private ViewHolder viewHolder;
	private Context mContext;
	/**
	 * Pending role changes keyed by uid: role "1" marks a member who was checked, and role "0"
	 * marks a level-1 member who was unchecked under GROUP_MEMBER_SETTING. A second put for the
	 * same uid replaces the earlier bean, and getSelectTreeMap hands out this same map rather than
	 * a copy.
	 */
	private TreeMap<String, MemberPostBean> selectTreeMap = new TreeMap<String, MemberPostBean>();
	private boolean showCheckBox = false;
	
	//当前群ID
	private String groupID;

	public TreeMap<String, MemberPostBean> getSelectTreeMap() {
		return selectTreeMap;
	}

	private int groupType;
	/**
	 * Set only by showCheckBox and null until then, so every comparison against
	 * GROUP_MEMBER_SETTING is false before that call.
	 */
	private GroupMemberOprationActivity.MemberOprationType oprationType;

	public GroupMemberAdapter(Context mContext, List<Person> dataList,String groupID,int groupType) {
		this.mContext = mContext;
		this.dataList = dataList;
		this.groupID = groupID;
		this.groupType = groupType;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they change whenever dataList is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_member_item, null);
			viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			viewHolder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.group_memeber_nickname);
			viewHolder.ageTextView = (TextView) convertView.findViewById(R.id.group_memeber_age);
			viewHolder.onlineTimeTextView = (TextView) convertView.findViewById(R.id.group_memeber_onlineTime);
			viewHolder.levelImageView = (ImageView) convertView.findViewById(R.id.group_memeber_level);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.group_memeber_CheckBox);
			viewHolder.vipImageView = (ImageView) convertView.findViewById(R.id.group_memeber_vip);
			viewHolder.genderImageView = (ImageView) convertView.findViewById(R.id.genderImageView);
			viewHolder.dynamicTextView = (TextView) convertView.findViewById(R.id.group_memeber_dynamic);
			viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.group_member_title_linear);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// checkBoxView and showTitle read the viewHolder field, so they must run after it
		// is assigned above.
		Person person = dataList.get(position);
		
		// The listener is attached before checkBoxView sets the checked state, so a state change
		// made while binding also reaches the listener with this row's position.
		viewHolder.checkBox.setOnCheckedChangeListener(new CustormChecked(position));
		checkBoxView(person);
		showTitle(person, position);
		
		String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(person.getUid(), person.getAvatar());
		viewHolder.avatarImageView.setTag(avatarUrl);
		ImageManager.getInstance().displayImageAt(avatarUrl,viewHolder.avatarImageView, R.drawable.avatar_default);
		
		viewHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, person.getNickName(), false));
		viewHolder.nicknameTextView.setMaxEms(person.getVipLevel() == VIPLevel.VIP ? 6 : 10);
		
		VIPShowUtils.showVipMark(person.getVipLevel(), viewHolder.vipImageView);
		
		// Only VIDEO_AUTH_STATE_PASSED shows the badge.
		viewHolder.authImageView.setVisibility(person.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED ? View.VISIBLE : View.GONE);
		//群类型为3时只显示距离
		viewHolder.onlineTimeTextView.setText(groupType == 3 ? person.getFriendDistance() : person.getFriendDistance()+" | "+DateUtil.formatTime(person.getLastOnlineTime()));
		
		viewHolder.ageTextView.setText(String.valueOf(person.getAge()));
		// Any sex value other than SEX_MALE gets the female icon.
		viewHolder.genderImageView.setImageResource(person.getSex() == Person.SEX_MALE ? R.drawable.setting_img_male: R.drawable.setting_img_female);
		viewHolder.dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext, person.getLastDynamic(), false));
		
		return convertView;
	}
	
	/**
	 * 显示复选框
	 * @param person
	 */
	private void checkBoxView(Person person){
		// Level 2 never gets a box, level 1 gets one only when groupType is 2, and any other level
		// always gets one.
		if(showCheckBox){
			if(person.getGroupLevel(groupID) == 2){
				viewHolder.checkBox.setVisibility(View.GONE);
			}else if(person.getGroupLevel(groupID) == 1){
				if(groupType == 2){
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				}else{
					viewHolder.checkBox.setVisibility(View.GONE);
				}
			}else{
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}
			// A saved choice overrides the defaults: the box is checked only if the saved role is
			// "1", so a role "0" entry shows unchecked.
			if(selectTreeMap.containsKey(person.getUid())){
				viewHolder.checkBox.setChecked(selectTreeMap.get(person.getUid()).getRole().equals("1"));
			}else{
				// With no saved choice, only a level-1 member of a groupType 2 group under
				// GROUP_MEMBER_SETTING starts checked; for example, a manager row opens ticked,
				// and unticking it stores role "0", which keeps it unticked when the row is
				// rebound.
				if(groupType == 2){
					if(person.getGroupLevel(groupID) == 1){
						if(oprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING){
							viewHolder.checkBox.setChecked(true);
						}else{
							viewHolder.checkBox.setChecked(false);
						}
					}else{
						viewHolder.checkBox.setChecked(false);
					}
				}else{
					viewHolder.checkBox.setChecked(false);
				}
			}
		}else{
			viewHolder.checkBox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Level 2 rows always show the master badge, while a level-1 row or any other row shows its
	 * header only when the row above has a different level. For levels ordered 2,1,1,0,0, headers
	 * therefore appear at positions 0, 1 and 3.
	 */
	private void showTitle(Person person, int position) {
		if (person.getGroupLevelMap().get(groupID) == 2) {
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.levelImageView.setVisibility(View.VISIBLE);
			viewHolder.levelImageView.setImageResource(R.drawable.group_master);
		} else if (person.getGroupLevelMap().get(groupID) == 1) {
			if (dataList.get(position - 1).getGroupLevelMap().get(groupID) != 1) {
				viewHolder.levelImageView.setVisibility(View.VISIBLE);
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.levelImageView.setImageResource(R.drawable.group_manager);
			} else {
				viewHolder.levelImageView.setVisibility(View.GONE);
				viewHolder.titleLayout.setVisibility(View.GONE);
			}
		} else {
			if (dataList.get(position - 1).getGroupLevelMap().get(groupID) != 0) {
				viewHolder.levelImageView.setVisibility(View.VISIBLE);
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.levelImageView.setImageResource(R.drawable.group_member);
			} else {
				viewHolder.levelImageView.setVisibility(View.GONE);
				viewHolder.titleLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private class ViewHolder {

		private ImageView avatarImageView;
		private ImageView authImageView;
		private TextView nicknameTextView;
		private TextView ageTextView;
		private TextView onlineTimeTextView;
		private ImageView levelImageView;
		private ImageView vipImageView;
		private ImageView genderImageView;
		private CheckBox checkBox;
		private TextView dynamicTextView;
		private LinearLayout titleLayout;
	}
	
	private class CustormChecked implements CompoundButton.OnCheckedChangeListener{

		/**
		 * The position is captured at bind time, and dataList is read at that position only when
		 * the listener fires.
		 */
		private int postion;
		
		public CustormChecked(int postion) {
			this.postion = postion;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			
			Person person = dataList.get(postion);
			// Level-1 members under GROUP_MEMBER_SETTING start checked, so the map records their
			// unchecking as role "0", and checking again drops the entry. Every other row is
			// tracked the opposite way, as role "1" when checked.
			if (person.getGroupLevel(groupID) == 1 && oprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING){
				if(isChecked){
					if(selectTreeMap.containsKey(person.getUid())){
						selectTreeMap.remove(person.getUid());
					}
				}else{
					MemberPostBean bean = new MemberPostBean();
					bean.setUid(person.getUid());
					bean.setRole("0");
					selectTreeMap.put(person.getUid(), bean);
				}
			}else{
				if(isChecked){
					MemberPostBean bean = new MemberPostBean();
					bean.setUid(person.getUid());
					bean.setRole("1");
					selectTreeMap.put(person.getUid(), bean);
				}else{
					if(selectTreeMap.containsKey(person.getUid())){
						selectTreeMap.remove(person.getUid());
					}
				}
			}
			((GroupMemberActivity)mContext).oprationSelection();
		}
		
	}
		
	/**
	 * 显示复选框
	 */
	public void showCheckBox(GroupMemberOprationActivity.MemberOprationType oprationType){
		// Only sets the flags; rows already drawn keep their old checkbox state until the list is
		// drawn again.
		showCheckBox = true;
		this.oprationType = oprationType;
	}
	
	/**
	 * 隐藏复选框
	 */
	public void hideCheckBox(){
		// Clearing the selections means the next showCheckBox starts again from the default
		// checked states in checkBoxView.
		showCheckBox = false;
		if(selectTreeMap!=null){
			selectTreeMap.clear();
		}
	}
	
}
