/*
 * Binds Person rows of a group member list: avatar, nickname, VIP mark, video-auth badge, distance
 * and online time, age, gender, last dynamic, an optional ranking badge from rankInfos, and a
 * level header where the group level changes. After showCheckBox, rows get checkboxes according to
 * the member's level, and each check change edits selectTreeMap, keyed by uid, with a
 * MemberPostBean whose role is "1" or "0", then calls oprationSelection on the hosting activity.
 * The context is cast to GroupMemberManageActivity, so the adapter must be built with that
 * activity. The single viewHolder field is reassigned in each getView and read by checkBoxView and
 * showTitle, so those helpers only act on the row being bound.
 */
package com.belrevex.moca.view.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.MemberPostBean;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.group.GroupMemberOprationActivity.MemberOprationType;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class GroupMemberManageAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Person> dataList;
	private String groupID;
	private MemberOprationType oprationType;
	/**
	 * Pending changes keyed by uid; it outlives row recycling, so a rebound row restores its
	 * checked state from here.
	 */
	private TreeMap<String, MemberPostBean> selectTreeMap = new TreeMap<String, MemberPostBean>();
	private boolean showCheckBox=false;
	private int groupType;
	
	/**
	 * Keys are ItemCache.categoryKey plus uid for the category code string and ItemCache.dataKey
	 * plus uid for a WealthItem or CharmItem.
	 */
	private HashMap<String, Object> rankInfos;
	private String currentCityCode;
	
	public GroupMemberManageAdapter(Context context,List<Person> dataList, HashMap<String, Object> rankInfos,String groupID,int type){
		this.mContext=context;
		this.dataList=dataList;
		this.groupID=groupID;
		this.groupType=type;
		
		this.rankInfos = rankInfos;
		// Falls back to "1" when no city code is stored.
		currentCityCode = PreferenceStore.getString("location_citycode","1");
	}
	
	public TreeMap<String, MemberPostBean> getSelectTreeMap() {
		return selectTreeMap;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	
	/**
	 * Only swaps the map; rows change on the next getView, so callers refresh the list themselves.
	 */
	public void updataRankInfo(HashMap<String, Object> rankInfos){
		this.rankInfos = rankInfos;
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.group_member_item, null);
			viewHolder.avatarImageView = (ImageView) convertView .findViewById(R.id.avatarImageView);
			viewHolder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			viewHolder.nicknameTextView = (TextView)convertView.findViewById(R.id.group_memeber_nickname);
			viewHolder.ageTextView = (TextView) convertView.findViewById(R.id.group_memeber_age);
			viewHolder.onlineTimeTextView = (TextView)convertView.findViewById(R.id.group_memeber_onlineTime);
			viewHolder.levelImageView = (ImageView) convertView.findViewById(R.id.group_memeber_level);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.group_memeber_CheckBox);
			viewHolder.vipImageView = (ImageView) convertView.findViewById(R.id.group_memeber_vip);
			viewHolder.genderImageView = (ImageView) convertView.findViewById(R.id.genderImageView);
			viewHolder.dynamicTextView = (TextView) convertView.findViewById(R.id.group_memeber_dynamic);
			viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.group_member_title_linear);
			viewHolder.tv_Rank = (TextView)convertView.findViewById(R.id.tv_rank);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		Person person=dataList.get(position);
		
		
		if(rankInfos != null){
			
			String categoryCode = (String) rankInfos.get(ItemCache.categoryKey+person.getUid());
			Object item = rankInfos.get(ItemCache.dataKey+person.getUid());
			// The badge needs both entries: a category equal to the current city gets the local
			// background, "0" the global one, any other code hides it. Example: current city "21",
			// category "0", CharmItem with r 7 shows "全球7" on the nation charm background.
			if(categoryCode != null && item != null){
				viewHolder.tv_Rank.setVisibility(View.VISIBLE);
				// An exact class match, so a subclass of either item type falls to the hidden
				// branch.
				if(item.getClass().equals(WealthItem.class)){
					WealthItem wealthRk = (WealthItem)item;
					if(categoryCode.equals(currentCityCode)){
						// City "1" shows "钓鱼岛" followed by the rank; any other city shows its
						// name followed by the rank.
						viewHolder.tv_Rank.setText((currentCityCode.equals("1")?"钓鱼岛":SlideManager.getCityName(currentCityCode)) + wealthRk.getR());
						viewHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
					}else if(categoryCode.equals("0")){
						viewHolder.tv_Rank.setText("全球" + wealthRk.getR());
						viewHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);
					}else{
						viewHolder.tv_Rank.setVisibility(View.GONE);
					}
				}else if(item.getClass().equals(CharmItem.class)){
					CharmItem charmItem = (CharmItem)item;
					if(categoryCode.equals(currentCityCode)){
						viewHolder.tv_Rank.setText((currentCityCode.equals("1")?"钓鱼岛":SlideManager.getCityName(currentCityCode)) + charmItem.getR());
						viewHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);
					}else if(categoryCode.equals("0")){
						viewHolder.tv_Rank.setText("全球" + charmItem.getR());
						viewHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);
					}else{
						viewHolder.tv_Rank.setVisibility(View.GONE);
					}
				}else{
					viewHolder.tv_Rank.setVisibility(View.GONE);
				}
			}else{
				viewHolder.tv_Rank.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tv_Rank.setVisibility(View.GONE);
		}
		// The new listener is attached before checkBoxView calls setChecked, so any change made
		// during binding reaches a listener holding this row's position rather than the recycled
		// row's old one.
		viewHolder.checkBox.setOnCheckedChangeListener(new CustormChecked(position));
		checkBoxView(person);
		
		//显示成员标题
		showTitle(person,position);
		String url = ImageUrlUtil.getHeadAvatarUrl(person.getUid(), person.getAvatar());
		viewHolder.avatarImageView.setTag(url);
		ImageManager.getInstance().displayImageAt(url, viewHolder.avatarImageView, R.drawable.avatar_default);
		
		// VIP names are limited to 6 ems, others to 10.
		viewHolder.nicknameTextView.setMaxEms(person.getVipLevel() == VIPLevel.VIP ? 6 : 10);
		viewHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext,
				person.getNickName(), false));
		VIPShowUtils.showVipMark(person.getVipLevel(),viewHolder.vipImageView);
		viewHolder.authImageView.setVisibility(person.getVideoAuth()== Person.VIDEO_AUTH_STATE_PASSED?View.VISIBLE:View.GONE);
		// Visitors see only the distance; other types see distance, " | " and the formatted online
		// time.
		viewHolder.onlineTimeTextView.setText(groupType==GroupMemberManageActivity.GROUP_VISITOR?person.getFriendDistance():person.getFriendDistance() + " | " + DateUtil.formatOnlineTime(person.getLastOnlineTime()));
		viewHolder.ageTextView.setText(String.valueOf(person.getAge()));
		viewHolder.genderImageView.setImageResource(person.getSex() == Person.SEX_MALE?R.drawable.setting_img_male:R.drawable.setting_img_female);
		viewHolder.dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext,person.getLastDynamic(),false));
		return convertView;
	}
	
	/**
	 * CheckBox模块显示
	 * @param person
	 */
	private void checkBoxView(Person person) {
		// Level 2 never gets a checkbox; level 1 gets one only when groupType is 2; every other
		// level gets one.
		if (showCheckBox) {
			// 如果是群主则不选
			if (person.getGroupLevel(groupID) == 2) {
				viewHolder.checkBox.setVisibility(View.GONE);
			} else if (person.getGroupLevel(groupID) == 1) {
				// 如果是管理员，普通群没有checkbox
				if (groupType == 2) {
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkBox.setVisibility(View.GONE);
				}
			} else { // 如果是普通成员
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}

			if (selectTreeMap.containsKey(person.getUid())) {
				// A stored entry wins: checked only when its role is "1", so a manager marked "0"
				// for removal shows unchecked.
				viewHolder.checkBox.setChecked(selectTreeMap.get(person.getUid()).getRole().equals("1") ? true : false);
			} else {
				
				// Without a stored entry, only managers in a groupType 2 list in manager-setting
				// mode start checked, showing their current status.
				if (groupType == 2) {
					if (person.getGroupLevel(groupID) == 1) {
						if (oprationType == GroupMemberOprationActivity.MemberOprationType.GROUP_MEMBER_SETTING) {
							viewHolder.checkBox.setChecked(true);
						} else {
							viewHolder.checkBox.setChecked(false);
						}
					} else {
						viewHolder.checkBox.setChecked(false);
					}
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			}

		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 群成员标题会员显示
	 * @param person
	 * @param position
	 */
	private void showTitle(Person person,int position){
		// Rows are expected sorted master first, then managers, then members, since each
		// non-master row compares with row position-1. Example: levels 2,1,1,0,0 show headers at
		// rows 0, 1 and 3.
		if(person.getGroupLevelMap().get(groupID) == 2)
		{
			viewHolder.titleLayout.setVisibility(View.VISIBLE);
			viewHolder.levelImageView.setVisibility(View.VISIBLE);
			viewHolder.levelImageView.setImageResource(R.drawable.group_master);
		}
		else if(person.getGroupLevelMap().get(groupID) == 1)
		{
			// A manager directly under another manager is in the same block, so the header is
			// hidden.
			if(dataList.get(position-1).getGroupLevelMap().get(groupID) == 1){
				viewHolder.levelImageView.setVisibility(View.GONE);
				viewHolder.titleLayout.setVisibility(View.GONE);
			}else{	
				viewHolder.levelImageView.setVisibility(View.VISIBLE);
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.levelImageView.setImageResource(R.drawable.group_manager);
			}
		}
		else
		{
			// A member directly under another member hides the header; the first member after a
			// master or manager shows it.
			if(dataList.get(position-1).getGroupLevelMap().get(groupID) == 0)
			{		
				viewHolder.levelImageView.setVisibility(View.GONE);
				viewHolder.titleLayout.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.levelImageView.setVisibility(View.VISIBLE);
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.levelImageView.setImageResource(R.drawable.group_member);
			}
		}
	}
	
	/**
	 * 显示CheckBox
	 */
	public void showCheckBox(MemberOprationType type){
		// Turns on selection mode and redraws every row so checkboxes appear.
		showCheckBox=true;
		oprationType=type;
		this.notifyDataSetChanged();
	}
	
	
	/**
	 * 隐藏CheckBox
	 */
	public void hideCheckBox(){
		// Clears the selection but does not redraw; the list changes on its next refresh.
		showCheckBox=false;
		if (selectTreeMap!=null){
			selectTreeMap.clear();
		}
	}
	
	
	/**
	 * 获取管理员结果
	 *
	 *       用来判断CheckBox的选中状态
	 */
	private class CustormChecked implements OnCheckedChangeListener{
		/**
		 * The row position captured at bind time, used to find the Person when the box changes.
		 */
		private int postion;
		
		public CustormChecked(int postion){
			this.postion=postion;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			Person person=dataList.get(postion);
			
			// 设置管理员的时候，如果能搜到已经为管理员的成员，则选中状态
			if ((person.getGroupLevel(groupID)== 1) && 
				(oprationType==MemberOprationType.GROUP_MEMBER_SETTING)){
				// In manager-setting mode existing managers start checked, so unchecking stores
				// role "0" to revoke and rechecking drops that entry.
				if (isChecked){ 
					if (selectTreeMap.containsKey(person.getUid())){
						selectTreeMap.remove(person.getUid());
					}
				}else{
					//不选则加入
					MemberPostBean bean=new MemberPostBean();
					bean.setUid(person.getUid());
					bean.setRole("0");
					selectTreeMap.put(person.getUid(), bean);
				}
			}else{
				// Everyone else, and every row in delete mode, stores role "1" when checked and is
				// dropped when unchecked, so the map holds only changes from the current state.
				if (isChecked){
					MemberPostBean bean=new MemberPostBean();
					bean.setUid(person.getUid());
					bean.setRole("1");
					selectTreeMap.put(person.getUid(), bean);
				}else{
					if (selectTreeMap.containsKey(person.getUid())){
						selectTreeMap.remove(person.getUid());
					}
				}
				
			}
			
			((GroupMemberManageActivity)mContext).oprationSelection();
		}
		
	}
	
	ViewHolder viewHolder=null;
	
	static class ViewHolder {
		private ImageView avatarImageView;
		private ImageView authImageView;
		private TextView nicknameTextView;
		private TextView ageTextView;
		private TextView onlineTimeTextView;		
		private ImageView levelImageView;
		private CheckBox  checkBox;
		private ImageView vipImageView;
		private ImageView genderImageView;
		private TextView dynamicTextView;
		private LinearLayout titleLayout;
		
		TextView tv_Rank;
	}
}
