/*
 * Adapts a list of FriendsGroupInfo entries into three kinds of list rows: person, group and
 * section title, chosen from each entry's data type. getItemViewType and getViewTypeCount let the
 * list recycle rows only within one kind. getView reuses the view holder kept in the row's tag and
 * binds that kind's fields on every call. Ranking badges come from rankInfos, a map that ItemCache
 * builds once in the constructor from the initial dataList. Nothing in this class rebuilds that
 * map.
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
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.HashMap;
import java.util.List;

public class MyGroupAdapter extends BaseAdapter {

	/**
	 * Each constant's value is the row kind the list sees, so the values must stay within 0 to
	 * getViewTypeCount()-1.
	 */
	enum ViewType {

		PERSON(0), GROUP(1), TITLE(2);

		/**
		 * Unknown values fall back to PERSON, mirroring getItemViewType, so getView always gets a
		 * usable kind.
		 */
		public static ViewType getValue(int value) {
			switch (value) {
			case 0:
				return PERSON;
			case 1:
				return GROUP;
			case 2:
				return TITLE;
			}
			return PERSON;
		}

		private ViewType(int value) {
			this.value = value;
		}

		private int value;
	}

	private Context mContext;
	private LayoutInflater inflater;
	private FavButtonClickListener.FavOpration favOpration;
	private List<FriendsGroupInfo> dataList;
	/**
	 * Two entries per user, keyed by a prefix plus the uid. The category key gives the ranking
	 * city code. The data key gives the WealthItem or CharmItem.
	 */
	private HashMap<String, Object> rankInfos;// HashMap<ItemCache.categoryKey+
												// user_id,(String:cityCode)>
												// HashMap<ItemCache.dataKey+
												// user_id , (WealthItem or
												// CharmItem)>

	public MyGroupAdapter(Context ctx, List<FriendsGroupInfo> dataList, FavButtonClickListener.FavOpration favOpration) {
		mContext = ctx;
		inflater = LayoutInflater.from(mContext);
		this.favOpration = favOpration;
		this.dataList = dataList;
		rankInfos = ItemCache.getInstance(mContext).buildFriendItemMap(dataList);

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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		int type = ViewType.PERSON.value;
		switch (dataList.get(position).getDataType()) {
		case 0:
			type = ViewType.PERSON.value;
			break;
		case 1:
			type = ViewType.GROUP.value;
			break;
		case 2:
			type = ViewType.TITLE.value;
			break;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return ViewType.values().length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewType itemType = ViewType.getValue(getItemViewType(position));
		PersonViewHolder personHolder = null;
		GroupViewHolder groupHolder = null;
		TitleViewHolder titleHolder = null;

		if (convertView == null) {
			switch (itemType) {
			case PERSON:
				personHolder = new PersonViewHolder();
				// With a null parent, the root layout params of the inflated layout are not
				// applied.
				convertView = inflater.inflate(R.layout.relation_item_view, null);
				personHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				personHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.relation_nickname);
				personHolder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
				personHolder.vipImageView = (ImageView) convertView.findViewById(R.id.relation_vip_img);
				personHolder.deleteButton = (Button) convertView.findViewById(R.id.relation_fav_btnImg);
				personHolder.sexImageView = (ImageView) convertView.findViewById(R.id.relation_gender_img);
				personHolder.ageTextView = (TextView) convertView.findViewById(R.id.relation_age);
				personHolder.dynamicTextView = (TextView) convertView.findViewById(R.id.relation_lastDynamic);
				personHolder.check = (CheckBox) convertView.findViewById(R.id.checkbox_friend);
				personHolder.tv_Rank = (TextView) convertView.findViewById(R.id.tv_rank);
				convertView.setTag(personHolder);
				break;
			case GROUP:
				groupHolder = new GroupViewHolder();
				convertView = inflater.inflate(R.layout.friends_group_item, null);
				groupHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.image_head);
				groupHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.text_nickname);
				groupHolder.verifyImageButton = (ImageButton) convertView.findViewById(R.id.imgBtn_verify);
				convertView.setTag(groupHolder);
				break;
			case TITLE:
				titleHolder = new TitleViewHolder();
				convertView = inflater.inflate(R.layout.friends_title_item, null);
				titleHolder.titleTextView = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(titleHolder);
				break;
			}

		} else {
			// A recycled row already carries the holder created for its kind, so only the tag
			// lookup is needed.
			switch (itemType) {
			case PERSON:
				personHolder = (PersonViewHolder) convertView.getTag();
				break;
			case GROUP:
				groupHolder = (GroupViewHolder) convertView.getTag();
				break;
			case TITLE:
				titleHolder = (TitleViewHolder) convertView.getTag();
				break;
			}
		}

		FriendsGroupInfo item = dataList.get(position);
		// A null entry leaves the row as it was, so a recycled view keeps its old content.
		if (item != null) {
			switch (itemType) {
			case PERSON:
				final Person person = item.getPerson();
				// The badge needs both a city code and a rank item for this uid. Otherwise it is
				// hidden. It is also hidden before the class check, so a city code that is neither
				// the user's own city nor "0" leaves it hidden.
				if (rankInfos != null) {
					String cityCode = rankInfos.get(ItemCache.categoryKey + person.getUid()) == null ? null
							: (String) rankInfos.get(ItemCache.categoryKey + person.getUid());
					Object dataItem = rankInfos.get(ItemCache.dataKey + person.getUid()) == null ? null : rankInfos
							.get(ItemCache.dataKey + person.getUid());
					// Falls back to "1" when no city is stored, which also selects the fixed label
					// below.
					String myCity = PreferenceStore.getString("location_citycode", "1");
					if (cityCode != null && dataItem != null) {
						personHolder.tv_Rank.setVisibility(View.GONE);
						// This is an exact class match, so a subclass of either item type gets no
						// badge.
						if (dataItem.getClass().equals(WealthItem.class)) {
							WealthItem wealthItem = (WealthItem) dataItem;
							if (cityCode.equals(myCity)) {
								// For city "1" the text is the fixed label followed by the rank
								// number. Otherwise it is the city name followed by getR().
								personHolder.tv_Rank.setText((myCity.equals("1") ? "钓鱼岛" : SlideManager
										.getCityName(myCity)) + wealthItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							} else if (cityCode.equals("0")) {
								personHolder.tv_Rank.setText("全球" + wealthItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							}
						} else if (dataItem.getClass().equals(CharmItem.class)) {
							CharmItem charmItem = (CharmItem) dataItem;
							if (cityCode.equals(myCity)) {
								personHolder.tv_Rank.setText((myCity.equals("1") ? "钓鱼岛" : SlideManager
										.getCityName(myCity)) + charmItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							} else if (cityCode.equals("0")) {
								personHolder.tv_Rank.setText("全球" + charmItem.getR());
								personHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);
								personHolder.tv_Rank.setVisibility(View.VISIBLE);
							}

						}
					} else {
						personHolder.tv_Rank.setVisibility(View.GONE);
					}

				}

				RelationUtils.showRelationAvatar(personHolder.avatarImageView, person.getUid(), person.getAvatar());
				personHolder.authImageView.setVisibility(person.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED ? View.VISIBLE : View.GONE);
				personHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext,
						person.getNickName(), false));

				// VIP nicknames are capped at 6 ems and all others at 10.
				int maxEms = person.getVipLevel() == VIPLevel.VIP ? 6 : 10;
				personHolder.nicknameTextView.setMaxEms(maxEms);
				VIPShowUtils.showVipMark(person.getVipLevel(), personHolder.vipImageView);

				// A new listener is attached on each bind, so after recycling a click carries this
				// row's position and person rather than a previous one.
				personHolder.deleteButton.setOnClickListener(new FavButtonClickListener(mContext, position, person,
						favOpration));
				Drawable leftDrawable = null;
				// Fav 1 with mutual fav 1 gives the friend style. Fav 1 alone gives the follow
				// style. Fav 0 gives the follow-them style. Any other value reuses the follow
				// style.
				if (person.getFav() == 1) {
					if (person.getEachotherFav() == 1) {
						leftDrawable = mContext.getResources().getDrawable(R.drawable.sel_friend_btn);
						personHolder.deleteButton.setText(mContext.getString(R.string.this_friend));
					} else {
						leftDrawable = mContext.getResources().getDrawable(R.drawable.sel_follow_btn);
						personHolder.deleteButton.setText(mContext.getString(R.string.this_follow));
					}
				} else if (person.getFav() == 0) {
					leftDrawable = mContext.getResources().getDrawable(R.drawable.sel_follow_ta);
					personHolder.deleteButton.setText(mContext.getString(R.string.this_follow_ta));
				} else {
					leftDrawable = mContext.getResources().getDrawable(R.drawable.sel_follow_btn);
					personHolder.deleteButton.setText(mContext.getString(R.string.this_follow));
				}
				if (leftDrawable != null) {
					// 这一步必须要做,否则不会显示.
					leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
					personHolder.deleteButton.setCompoundDrawables(null, leftDrawable, null, null);
				}

				personHolder.ageTextView.setText(String.valueOf(person.getAge()));
				personHolder.sexImageView
						.setImageResource(person.getSex() == Person.SEX_FEMALE ? R.drawable.setting_img_female
								: R.drawable.setting_img_male);
				personHolder.dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext,
						person.getLastDynamic(), false));
				// Both visibilities are set on every bind because a recycled row may carry other
				// values.
				personHolder.check.setVisibility(View.GONE);
				personHolder.deleteButton.setVisibility(View.VISIBLE);
				break;

			case GROUP:
				String thumUrl = ImageUrlUtil.getThumbnailUrl(item.getGroup_avatar());
				// Same pattern as showRelationAvatar: the thumbnail URL goes into the view's tag
				// before the image is requested, with the default avatar as placeholder.
				groupHolder.avatarImageView.setTag(thumUrl);
				ImageManager.getInstance().displayImageAt(thumUrl, groupHolder.avatarImageView, R.drawable.avatar_default);
				groupHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext,
						item.getGroup_name(), false));
				// Only group type 16 shows a verification mark: status 0 and 1 pick an icon. Any
				// other status, or any other type, hides the button so a recycled row does not
				// keep an old icon.
				if (item.getGroupType() == 16) {
					// 群实名制
					int resourceId = -1;
					if (item.getGroup_status() == 0) {
						// 审核中
						resourceId = R.drawable.group_verifying;
					} else if (item.getGroup_status() == 1) {
						// 实名认证通过
						resourceId = R.drawable.group_verify_passed;
					}
					if (resourceId != -1) {
						groupHolder.verifyImageButton.setImageResource(resourceId);
						groupHolder.verifyImageButton.setVisibility(View.VISIBLE);
					} else {
						groupHolder.verifyImageButton.setVisibility(View.GONE);
					}
				} else {
					groupHolder.verifyImageButton.setVisibility(View.GONE);
				}
				break;
			case TITLE:
				String title = item.getTitle();
				titleHolder.titleTextView.setText(title);
				break;
			}

		}
		return convertView;
	}

	/**
	 * Child views found once at inflate time and kept in the row's tag, so rebinding skips
	 * findViewById.
	 */
	private static class PersonViewHolder {
		ImageView avatarImageView;
		ImageView authImageView;
		TextView nicknameTextView;
		ImageView vipImageView;
		Button deleteButton;
		ImageView sexImageView;
		TextView ageTextView;
		TextView dynamicTextView;
		CheckBox check;
		TextView tv_Rank;

	}

	private static class GroupViewHolder {
		ImageView avatarImageView;
		TextView nicknameTextView;
		ImageButton verifyImageButton; // 是否实名认证通过
	}

	private static class TitleViewHolder {
		TextView titleTextView;
	}

}
