/*
 * Binds a list of Person objects to fans-list rows, with two row layouts chosen from each entry's
 * data type: type 1 gives a title row, and 0 or any other value gives a person row. A person row
 * shows the avatar, an auth mark, a VIP mark, the nickname, age, gender, a shortened last dynamic
 * and a follow button styled by the fav and mutual-fav flags. It can also show a rank badge read
 * from the rankInfos map, keyed by ItemCache prefixes plus the uid. The adapter keeps the caller's
 * list and map references, so callers change them and then call notifyDataSetChanged.
 * Follow-button clicks go to a FavButtonClickListener built with the row position and the
 * FavOpration callback.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.HashMap;
import java.util.List;

public class FansAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<Person> dataList = null;
	private FavButtonClickListener.FavOpration favOpration;
	private HashMap<String, Object> rankInfos;
	/**
	 * Read once at construction, with "1" as the default; rank badges compare their category
	 * against it.
	 */
	private String currentCityCode;

	/**
	 * This constructor never receives a rank map, so rankInfos stays null and no badge shows until
	 * updataRankInfo supplies one.
	 */
	public FansAdapter(Context context, List<Person> dataList, FavButtonClickListener.FavOpration favOpration)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.favOpration = favOpration;
		this.rankInfos = rankInfos;
		currentCityCode = PreferenceStore.getString("location_citycode", "1");
	}

	public FansAdapter(Context context, List<Person> dataList, HashMap<String, Object> rankInfos,
			FavButtonClickListener.FavOpration favOpration)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.favOpration = favOpration;
		this.rankInfos = rankInfos;
		currentCityCode = PreferenceStore.getString("location_citycode", "1");
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
	 * FansActivity does.
	 */
	public void updataRankInfo(HashMap<String, Object> rankInfos)
	{
		this.rankInfos = rankInfos;
	}

	@Override
	public int getCount()
	{
		// A null list yields zero rows, so an adapter built before any data arrives renders an
		// empty list.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Each value doubles as the ListView view-type id and must stay within 0 to
	 * getViewTypeCount()-1; here that is 0 and 1.
	 */
	enum ViewType
	{

		PERSON(0), TITLE(1);

		private int value;

		private ViewType(int value)
		{
			this.value = value;
		}

		public static ViewType getValue(int value)
		{
			switch (value)
			{
			case 0:
				return PERSON;
			case 1:
				return TITLE;
			}
			// Unknown ints fall back to PERSON, matching the default in getItemViewType.
			return PERSON;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		TitleViewHolder titleViewHolder = null;
		ViewType type = ViewType.getValue(getItemViewType(position));
		// A new row inflates the layout for its type and stores its holder in the view tag.
		// Recycled rows reuse that tag, which works because ListView only passes back a
		// convertView of the same view type.
		if (convertView == null)
		{
			switch (type)
			{
			case PERSON:
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.relation_item_view, null);
				viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
				viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.relation_nickname);
				viewHolder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
				viewHolder.vipImageView = (ImageView) convertView.findViewById(R.id.relation_vip_img);
				viewHolder.deleteButton = (Button) convertView.findViewById(R.id.relation_fav_btnImg);
				viewHolder.sexImageView = (ImageView) convertView.findViewById(R.id.relation_gender_img);
				viewHolder.ageTextView = (TextView) convertView.findViewById(R.id.relation_age);
				viewHolder.dynamicTextView = (TextView) convertView.findViewById(R.id.relation_lastDynamic);
				viewHolder.tv_Rank = ((TextView) convertView.findViewById(R.id.tv_rank));
				convertView.setTag(viewHolder);
				break;
			case TITLE:
				titleViewHolder = new TitleViewHolder();
				convertView = inflater.inflate(R.layout.friends_title_item, null);
				titleViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.txt_title);
				convertView.setTag(titleViewHolder);
				break;
			}
		} else
		{
			switch (type)
			{
			case PERSON:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case TITLE:
				titleViewHolder = (TitleViewHolder) convertView.getTag();
				break;
			}
		}
		Person person = dataList.get(position);
		// A null entry returns the row without rebinding, so a recycled view keeps its previous
		// content.
		if (person != null)
		{
			switch (type)
			{
			case PERSON:
				// A badge needs both the category and the item for this uid. It is hidden first
				// and shown only when the category equals the current city code (local label) or
				// "0" (global label). Example: with city code "1", category "1" and a WealthItem
				// of rank r, the row shows the fixed label for code 1 plus r on the local treasure
				// background.
				if (rankInfos != null)
				{
					String category = (String) rankInfos.get(ItemCache.categoryKey + person.getUid());
					Object rankItem = rankInfos.get(ItemCache.dataKey + person.getUid());
					if (category == null || rankItem == null)
					{
						viewHolder.tv_Rank.setVisibility(View.GONE);
					} else
					{
						viewHolder.tv_Rank.setVisibility(View.GONE);
						// The exact class is compared, so a subclass of WealthItem or CharmItem
						// gets no badge.
						if (rankItem.getClass().equals(WealthItem.class))
						{
							WealthItem wi = (WealthItem) rankItem;
							if (category.equals(currentCityCode))
							{
								viewHolder.tv_Rank.setText((currentCityCode.equals("1") ? "钓鱼岛" : SlideManager
										.getCityName(currentCityCode)) + wi.getR());
								viewHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
								viewHolder.tv_Rank.setVisibility(View.VISIBLE);
							} else if (category.equals("0"))
							{
								viewHolder.tv_Rank.setText("全球" + wi.getR());
								viewHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);
								viewHolder.tv_Rank.setVisibility(View.VISIBLE);
							}
						} else if (rankItem.getClass().equals(CharmItem.class))
						{
							CharmItem ci = (CharmItem) rankItem;
							if (category.equals(currentCityCode))
							{
								viewHolder.tv_Rank.setText((currentCityCode.equals("1") ? "钓鱼岛" : SlideManager
										.getCityName(currentCityCode)) + ci.getR());
								viewHolder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);
								viewHolder.tv_Rank.setVisibility(View.VISIBLE);
							} else if (category.equals("0"))
							{
								viewHolder.tv_Rank.setText("全球" + ci.getR());
								viewHolder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);
								viewHolder.tv_Rank.setVisibility(View.VISIBLE);
							}
						}
					}
				} else
				{
					viewHolder.tv_Rank.setVisibility(View.GONE);
				}
				RelationUtils.showRelationAvatar(viewHolder.avatarImageView, person.getUid(), person.getAvatar());
				viewHolder.authImageView.setVisibility(person.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED ? View.VISIBLE : View.GONE);
				viewHolder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, person.getNickName(), false));
				// VIP nicknames are limited to 6 ems, all others to 10.
				viewHolder.nicknameTextView.setMaxEms(person.getVipLevel() == VIPLevel.VIP ? 6 : 10);
				VIPShowUtils.showVipMark(person.getVipLevel(), viewHolder.vipImageView);
				// A new listener on each bind captures the current position and person, so a
				// recycled row reports the right index.
				viewHolder.deleteButton.setOnClickListener(new FavButtonClickListener(context, position, person, favOpration));
				Drawable dr = null;
				// Button states: fav 1 with mutual 1 shows the friend style, fav 1 alone the
				// following style, fav 0 the follow style, and any other fav value the following
				// drawable with the follow text.
				if (person.getFav() == 1)
				{
					if (person.getEachotherFav() == 1)
					{
						dr = context.getResources().getDrawable(R.drawable.sel_friend_btn);
						viewHolder.deleteButton.setText(context.getString(R.string.this_friend));
					} else
					{
						dr = context.getResources().getDrawable(R.drawable.sel_follow_btn);
						viewHolder.deleteButton.setText(context.getString(R.string.this_follow));
					}
				} else if (person.getFav() == 0)
				{
					dr = context.getResources().getDrawable(R.drawable.sel_follow_ta);
					viewHolder.deleteButton.setText(context.getString(R.string.this_follow_ta));
				} else
				{
					dr = context.getResources().getDrawable(R.drawable.sel_follow_btn);
					viewHolder.deleteButton.setText(context.getString(R.string.this_follow_ta));
				}
				if (dr != null)
				{
					// setCompoundDrawables needs explicit bounds, so they are set to the
					// drawable's minimum size before it is placed above the text.
					dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
					viewHolder.deleteButton.setCompoundDrawables(null, dr, null, null);
				}
				viewHolder.ageTextView.setText(String.valueOf(person.getAge()));
				// SEX_FEMALE shows the female icon, any other value male.
				viewHolder.sexImageView.setImageResource(person.getSex() == Person.SEX_FEMALE ? R.drawable.setting_img_female
						: R.drawable.setting_img_male);
				String lastDynamic = person.getLastDynamic();
				if (StringUtil.isNotEmpty(lastDynamic))
				{
					// shorten long text to 56 bytes
					if (lastDynamic.getBytes().length > 56)
					{
						lastDynamic = StringUtil.truncateToBytes(lastDynamic, 56) + "...";
					}
					viewHolder.dynamicTextView.setText(ExpressionUtil.getExpressionString(context, lastDynamic, false));
				} else
				{
					viewHolder.dynamicTextView.setText("");
				}
				break;
			case TITLE:
				titleViewHolder.titleTextView.setText(person.getTitle());
				break;
			}
		}
		return convertView;
	}

	private static class TitleViewHolder
	{
		TextView titleTextView;
	}

	private static class ViewHolder
	{
		ImageView avatarImageView;
		TextView nicknameTextView;
		ImageView authImageView;
		ImageView vipImageView;
		ImageView sexImageView;
		TextView ageTextView;
		TextView dynamicTextView;
		Button deleteButton;
		TextView tv_Rank;
	}

	@Override
	public int getViewTypeCount()
	{
		return ViewType.values().length;
	}

	@Override
	public int getItemViewType(int position)
	{

		ViewType viewType = null;
		// Only called for valid positions; with a null list getCount is 0, so no row is requested.
		switch (dataList.get(position).getDataType())
		{
		case 0:
			viewType = ViewType.PERSON;
			break;
		case 1:
			viewType = ViewType.TITLE;
			break;
		default:
			viewType = ViewType.PERSON;
			break;
		}
		return viewType.value;
	}

}
