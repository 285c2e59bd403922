/*
 * Feeds a list view with three kinds of rows (people, groups and section titles), choosing each
 * row's layout from the data type of its FriendsGroupInfo. getItemViewType maps data types 0, 1
 * and 2 to ViewType values, and getView either inflates a layout with a new holder for that type
 * or reuses the holder stored on a recycled view before filling in the fields. Rank badges come
 * from a map that ItemCache builds once in the constructor from the same list. In share mode each
 * person row's checkbox writes its state into isSelected by list position, and every change
 * recounts the selections and reports to OnCheckedAllListener whether all rows are now checked.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendsAdapter extends BaseAdapter {

	private Map<String, Integer> selector = new HashMap<String, Integer>();
	private Context mContext;
	private LayoutInflater inflater;
	private FavButtonClickListener.FavOpration favOpration;
	private List<FriendsGroupInfo> dataList;
	private boolean isFromShare;//是否从分享到朋友进来
	private OnCheckedAllListener onCheckedAllListener;
	/**
	 * Maps a list position to its checked state; a position with no entry counts as unchecked when
	 * selections are counted.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/**
	 * Keys are ItemCache.categoryKey or ItemCache.dataKey followed by a user's uid; the map is
	 * built only in the constructor, so it does not follow later changes to dataList.
	 */
	HashMap<String, Object> rankInfos;
	/**
	 * The list is stored by reference, so changes made to it show on the next
	 * notifyDataSetChanged, but rankInfos keeps whatever ItemCache built here.
	 */
	public FriendsAdapter(Context context, List<FriendsGroupInfo> dataList,
			FavButtonClickListener.FavOpration favOpration, boolean isFromShare) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.favOpration = favOpration;
		this.dataList = dataList;
		this.isFromShare = isFromShare;
		selector.clear();
		rankInfos = ItemCache.getInstance(mContext).buildFriendItemMap(dataList);
	}
	
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * checkAll and the checkbox listener read the field on every call, so they write into
	 * whichever map was set last.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * 初始化所有未选中图标
	 */	
	protected void initSelect() {
		// Covers positions 0 to size-1 only and does not call notifyDataSetChanged, so rows
		// already on screen update only when they are next bound.
		for (int i=0; i<dataList.size(); i++) {
			getIsSelected().put(i, false);// 初始化全部都未被选中
		}
	}

	//全选功能
	protected  void checkAll(boolean check) {
		// Unlike a checkbox change, this does not call onCheckedAllListener.
		for (int i = 0; i < dataList.size(); i++) {
			isSelected.put(i, check);
		}
		notifyDataSetChanged();
	}
	
	//设置全选回调
	public void setOnCheckedAllListener(OnCheckedAllListener l) {
		onCheckedAllListener = l;
	}
	
	// 全选时回调接口
	protected interface  OnCheckedAllListener {
		void onCheckedAllCallBack(boolean check);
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
		// The id is the position itself, so ids move when rows are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A data type outside 0 to 2 (for example 5) falls through the switch and is drawn as a
		// person row.
		ViewType type = ViewType.PERSON;
		switch (dataList.get(position).getDataType()) {
		case 0:
			type = ViewType.PERSON;
			break;
		case 1:
			type = ViewType.GROUP;
			break;
		case 2:
			type = ViewType.TITLE;
			break;
		default:
			break;
		}

		return type.value;
	}

	@Override
	public int getViewTypeCount() {
		// Android needs every value returned by getItemViewType to be below this count; with three
		// constants the count is 3, covering values 0 to 2.
		return ViewType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		ViewType type = ViewType.getValue(viewType);

		PersonViewHolder personHolder = null;
		GroupViewHolder groupHolder = null;
		TitleViewHolder titleHolder = null;
		// Android only hands back a convertView that was made for the same view type, so casting
		// the tag to the matching holder is consistent.
		if (convertView == null) {
			switch (type) {
			case PERSON:
				personHolder = new PersonViewHolder();
				convertView = inflater.inflate(R.layout.relation_item_view, null);
				personHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				personHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.relation_nickname);
				personHolder.authImageView= (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
				personHolder.vipImageView= (ImageView) convertView.findViewById(R.id.relation_vip_img);
				personHolder.deleteButton = (Button) convertView.findViewById(R.id.relation_fav_btnImg);
				personHolder.sexImageView = (ImageView) convertView.findViewById(R.id.relation_gender_img);
				personHolder.ageTextView = (TextView) convertView.findViewById(R.id.relation_age);
				personHolder.dynamicTextView = (TextView) convertView.findViewById(R.id.relation_lastDynamic);
				personHolder.check = (CheckBox) convertView.findViewById(R.id.checkbox_friend);//单选框按钮
				personHolder.tv_Rank  = (TextView) convertView.findViewById(R.id.tv_rank);
				convertView.setTag(personHolder);
				break;
			case GROUP:
				groupHolder = new GroupViewHolder();
				convertView = inflater.inflate(R.layout.friends_group_item, null);
				groupHolder.avatarImageView = (ImageView) convertView
						.findViewById(R.id.image_head);
				groupHolder.nicknameTextView = (TextView) convertView
						.findViewById(R.id.text_nickname);
				groupHolder.verifyImageButton = (ImageButton) convertView.findViewById(R.id.imgBtn_verify);
				convertView.setTag(groupHolder);
				break;
			case TITLE:
				titleHolder = new TitleViewHolder();
				convertView = inflater.inflate(R.layout.friends_title_item, null);
				titleHolder.titleTextView = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(titleHolder);
				break;
			default:
				break;
			}

		} else {
			switch (type) {
			case PERSON:
				personHolder = (PersonViewHolder)convertView.getTag();
				break;
			case GROUP:
				groupHolder = (GroupViewHolder)convertView.getTag();
				break;
			case TITLE:
				titleHolder = (TitleViewHolder) convertView.getTag();
			}
		}

		FriendsGroupInfo item = dataList.get(position);
		if(item  != null){

			switch (type) {
			case PERSON:

				Person person = item.getPerson();
				// For uid 42 the lookups use categoryKey+"42" and dataKey+"42"; a badge is shown
				// only when both entries are present.
				if(rankInfos!=null){
					/**
					 * 有种类信息解析
					 */
					String category = (String)rankInfos.get(ItemCache.categoryKey+person.getUid());
					Object data = rankInfos.get(ItemCache.dataKey+person.getUid());
					if(category!=null&&data!=null){
						/**
						 * 用户城市信息,获取地区排名
						 */
						String citycode = PreferenceStore.getString("location_citycode","1");
						// Hiding the badge first clears anything left on a recycled row and keeps
						// it hidden when the category matches neither branch.
						personHolder.tv_Rank.setVisibility(View.GONE);

						// The class must match exactly, so a subclass of WealthItem or CharmItem
						// gets no badge.
						if(data.getClass().equals(WealthItem.class)){
							WealthItem  wealthItem = (WealthItem) data;
							// A category equal to the user's own city code means a local rank.
							// Category "0" means a global rank. Any other category hides the
							// badge.
							if(category.equals(citycode)){//地区
								String cityName = citycode.equals("1")?"钓鱼岛":SlideManager.getCityName(citycode);
								personHolder.tv_Rank.setText(citycode.equals("1")?cityName:cityName+wealthItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							}else if(category.equals("0")){
								personHolder.tv_Rank.setText("全球"+wealthItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);//全球排名
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							}
						}else if(data.getClass().equals(CharmItem.class)){
							CharmItem charmItem = (CharmItem) data;
							if(category.equals(citycode)){//地区
								String cityName = citycode.equals("1")?"钓鱼岛":SlideManager.getCityName(citycode);
								personHolder.tv_Rank.setText(citycode.equals("1")?cityName:cityName+ charmItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);//地域排名
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							}else if(category.equals("0")){
								personHolder.tv_Rank.setText("全球"+charmItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);//全球排名
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							}
						}

					}
					else{
						personHolder.tv_Rank.setVisibility(View.GONE);
					}
				}

				RelationUtils.showRelationAvatar(personHolder.avatarImageView,person.getUid(),person.getAvatar());
				personHolder.authImageView.setVisibility(person.getVideoAuth()==Person.VIDEO_AUTH_STATE_PASSED?View.VISIBLE:View.GONE);
				personHolder.nicknameTextView.setText(
						ExpressionUtil.getExpressionString(mContext,person.getNickName(),false));
				// VIP names get a narrower width limit of 6 ems instead of 10.
				personHolder.nicknameTextView.setMaxEms(person.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				VIPShowUtils.showVipMark(person.getVipLevel(), personHolder.vipImageView);
				Drawable fav = null;
				// fav 1 with eachotherFav 1 shows the friend style, fav 1 alone shows the follow
				// style, fav 0 shows the follow-them style, and any other value falls back to the
				// follow style.
				if (person.getFav() == 1) {
					if(person.getEachotherFav() == 1) {
						fav = mContext.getResources().getDrawable(R.drawable.sel_friend_btn);
						personHolder.deleteButton.setText(mContext.getString(R.string.this_friend));
					}
					else {
						fav = mContext.getResources().getDrawable(R.drawable.sel_follow_btn);
						personHolder.deleteButton.setText(mContext.getString(R.string.this_follow));
					}

				} else if (person.getFav() == 0) {
					fav = mContext.getResources().getDrawable(R.drawable.sel_follow_ta);
					personHolder.deleteButton.setText(mContext.getString(R.string.this_follow_ta));
				} else {
					fav = mContext.getResources().getDrawable(R.drawable.sel_follow_btn);
					personHolder.deleteButton.setText(mContext.getString(R.string.this_follow));
				}
				if (fav != null) {
					// setCompoundDrawables draws using the drawable's own bounds, so without
					// setBounds the icon would have zero size.
					fav.setBounds(0, 0, fav.getMinimumWidth(), fav.getMinimumHeight());
					personHolder.deleteButton.setCompoundDrawables(null, fav, null, null);
				}
				personHolder.ageTextView.setText(String.valueOf(person.getAge()));
				personHolder.sexImageView.setImageResource(person.getSex() == Person.SEX_FEMALE ? R.drawable.setting_img_female : R.drawable.setting_img_male);
				String dyn = person.getLastDynamic();
				if (StringUtil.isNotEmpty(dyn)) {
					// getBytes uses the default charset, which is UTF-8 on Android; 30 CJK
					// characters take 90 bytes, which is more than 56, so the text is cut to 56
					// bytes by StringUtil.truncateToBytes and "..." is appended.
					if (dyn.getBytes().length>56){
						dyn = StringUtil.truncateToBytes(dyn,56) + "...";
					}
					personHolder.dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext,dyn,false));
				} else {
					personHolder.dynamicTextView.setText("");
				}

				// listview 分享CheckBox
				if(isFromShare){
					personHolder.check.setVisibility(View.VISIBLE);
					personHolder.deleteButton.setVisibility(View.GONE);
					// A new listener is attached on every bind and captures the current position,
					// so a recycled checkbox writes to the row it now shows.
					personHolder.check.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position));
					// The null check avoids an unboxing NullPointerException for positions that
					// initSelect or checkAll never filled.
					if (getIsSelected().get(position) != null) {
						personHolder.check.setChecked(getIsSelected().get(position));
					}	
				}
				else{
					personHolder.check.setVisibility(View.GONE);
					personHolder.deleteButton.setVisibility(View.GONE);
				}
				break;
			case GROUP:
				String headUrl = item.getGroup_avatar();
				headUrl = ImageUrlUtil.getThumbnailUrl(headUrl);
				groupHolder.avatarImageView.setTag(headUrl);
				ImageManager.getInstance().displayImageAt(headUrl, groupHolder.avatarImageView, R.drawable.avatar_default);
				groupHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext,item.getGroup_name(),false));

				// Only groups of type 16 show a verify icon: status 0 shows the pending icon,
				// status 1 the passed icon, and any other status hides it.
				if(item.getGroupType()==16){
					// -1 stands for "no icon chosen".
					int verifyIconId = -1;
					if (item.getGroup_status() == 0) {
						verifyIconId = R.drawable.group_verifying;
					}
					else if (item.getGroup_status() == 1) {
						verifyIconId = R.drawable.group_verify_passed;
					}

					if (verifyIconId != -1) {
						groupHolder.verifyImageButton.setImageResource(verifyIconId);
						groupHolder.verifyImageButton.setVisibility(View.VISIBLE);
					}
					else {
						groupHolder.verifyImageButton.setVisibility(View.GONE);
					}
				}
				else{
					groupHolder.verifyImageButton.setVisibility(View.GONE);
				}
				break;
			case TITLE:
				titleHolder.titleTextView.setText(item.getTitle());
				break;
			default:
				break;
			}
		}

		return convertView;
	}

	/**
	 * Holds the views looked up once at inflation, so rebinding a recycled row needs no further
	 * findViewById calls.
	 */
	private static class PersonViewHolder {
		ImageView avatarImageView;
		TextView nicknameTextView;
		Button deleteButton;
		ImageView vipImageView;
		ImageView authImageView;
		ImageView sexImageView;
		TextView ageTextView;
		TextView dynamicTextView;
		CheckBox check;
		TextView tv_Rank;
	}

	private static class GroupViewHolder {
		ImageView avatarImageView;
		TextView nicknameTextView;
		ImageButton verifyImageButton;
	}

	private static class TitleViewHolder {
		TextView titleTextView;
	}

	/**
	 * value matches both the data type codes read in getItemViewType and the view type index
	 * reported to the list.
	 */
	enum ViewType {
		PERSON(0), GROUP(1), TITLE(2);

		private int value;
		ViewType(int value) {
			this.value = value;
		}

		/**
		 * Unknown values map to PERSON, the same default that getItemViewType uses.
		 */
		public static ViewType getValue(int value) {
			switch(value) {
			case 0:
				return PERSON;
			case 1:
				return GROUP;
			case 2:
				return TITLE;
			default:
				return PERSON;
			}
		}
	}
	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		int position;
		public MyOnCheckedChangeListener(int position) {
			this.position = position;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
			// With three rows all checked, count reaches 3, which equals the list size, so the
			// listener gets true; unchecking one gives 2 and false. Only keys 0 to size-1 are
			// counted, so stale higher keys are ignored.
			isSelected.put(position, isChecked);
			int count = 0;
			boolean isAllChecked = false;
			for(int i=0;i<dataList.size();i++){
				if(Boolean.TRUE.equals(isSelected.get(i))){
					count++;
				}
			}

			if(count==dataList.size()){
				isAllChecked = true;
			}

			if(onCheckedAllListener!=null){
				onCheckedAllListener.onCheckedAllCallBack(isAllChecked);
			}
			// Rebinds all visible rows so their checkboxes reflect the updated map.
			FriendsAdapter.this.notifyDataSetChanged();
		}
	}
	public interface onRightItemClickListener  {  
	    void onRightItemClick(View v,int position);  
	}
}
