/*
 * Backs a ListView of people to pick as activity participants, sorted by their index string, with
 * a letter header above the first row of each run of equal indexes. The constructor sorts the
 * caller's list, maps each index string to its position in the letter array, and builds the rank
 * data once. getView then draws each row from those and from the shared selected list. Taps on a
 * row's checkbox or on the whole row reach onClick, which reads the row position from the view's
 * tag and passes it to the registered OnItemClickListener; the adapter never edits the selected
 * list itself.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子 -- 活动组件 --- 选择活动参与人元素适配器
 */
public class GroupActivityFriendAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;// 运行上下文
	private List<Person> items; // 列表集合
	/**
	 * Maps a person's index string, in the case stored on the Person, to the position of the
	 * matching entry in index. It is filled once in the constructor and handed out through
	 * getSelector.
	 */
	private Map<String, Integer> selector; // 个人信息选择器
	private String[] index; // 首字母
	private ImageManager asyncImageLoader;
	private List<Person> selectedDataList; // 已选择的列表集合
	private OnItemClickListener mOnItemClickListener; // 选择事件监听
	/**
	 * Built once from items in the constructor and looked up in getView with ItemCache.categoryKey
	 * or ItemCache.dataKey followed by the uid.
	 */
	private HashMap<String, Object> rankInfos;
	/**
	 * Reassigned on every getView call, so it only describes the row being bound during that call.
	 */
	private ViewHolder holder;

	/**
	 * items, index and every Person's getIndex() must be non-null, or the sort and the letter loop
	 * throw. selectedPerson may be null, which means nothing is selected.
	 */
	public GroupActivityFriendAdapter(Context context, List<Person> items, List<Person> selectedPerson,
			ListView mListView, String[] index) {

		this.context = context;
		this.items = items;
		this.selectedDataList = selectedPerson;
		this.selector = new HashMap<String, Integer>();
		// 按照字母排序工具类
		Collections.sort(this.items, new Comparator<Person>() {
			public int compare(Person p1, Person p2) {
				return p1.getIndex().compareToIgnoreCase(p2.getIndex());
			}
		});

		// 首字母
		setIndex(index);
		// 赋值下标
		for (int i = 0; i < index.length; i++) {
			for (Person p : items) {
				if (p.getIndex().equalsIgnoreCase(this.index[i].toLowerCase())) {
					selector.put(p.getIndex(), i);
				}
			}
		}
		// 周星星排名-------------------------------
		rankInfos = ItemCache.getInstance(context).buildPersonItemMap(items);
		// 周星星排名---------------------------------

		asyncImageLoader = ImageManager.getInstance();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {

		return items.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// This fresh holder is only kept for a new view; a recycled view swaps it for the holder
		// stored in its tag.
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_friend_item, null);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView); // 头像
			holder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView); // 是否认证
			holder.nicknameTextView = (TextView) convertView.findViewById(R.id.person_nickname); // 昵称
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.group_CheckBox); // 选择框
			holder.vipImageView = (ImageView) convertView.findViewById(R.id.person_vip_image); // vip标识
			holder.personAge = (TextView) convertView.findViewById(R.id.person_age); // 年龄
			holder.personSexImageView = (ImageView) convertView.findViewById(R.id.person_gender_img); // 性别
			holder.letterName = (TextView) convertView.findViewById(R.id.letter_name);
			holder.view = convertView.findViewById(R.id.lay_check_friends);
			holder.tv_Rank = (TextView) convertView.findViewById(R.id.tv_rank);// 周星星排名
			// The holder is stored on the view so later binds of the recycled view skip the
			// findViewById calls.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			// 一定要重置为默认图片，规避由于ListView缓冲机制，带来的图片加载不对的问题
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}
		Person person = items.get(position);
		// 周星星排名---------------------------------------------
		String cityCode = PreferenceStore.getString("location_citycode", "1");
		if (rankInfos != null) {

			String categoryInfo = (String) rankInfos.get(ItemCache.categoryKey + person.getUid());

			Object resultItem = null;

			resultItem = rankInfos.get(ItemCache.dataKey + person.getUid());
			// The badge is hidden first and only shown again when the category equals the current
			// city code (local) or "0" (global). For example, category "0" with a WealthItem whose
			// getR() is 12 shows "全球12" on the nation treasure background.
			if (categoryInfo != null && resultItem != null) {
				holder.tv_Rank.setVisibility(View.GONE);
				// The class is matched exactly, so an item of any other class, a subclass
				// included, leaves the badge hidden.
				if (resultItem.getClass().equals(WealthItem.class)) {
					WealthItem wi = (WealthItem) resultItem;
					if (categoryInfo.equals(cityCode)) {
						// The rank number follows either the city name or, for city code "1",
						// which is also the default above, the fixed text.
						holder.tv_Rank.setText((cityCode.equals("1") ? "钓鱼岛" : SlideManager.getCityName(cityCode)) + wi.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
						holder.tv_Rank.setVisibility(View.VISIBLE);

					} else if (categoryInfo.equals("0")) {
						holder.tv_Rank.setText("全球" + wi.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);
						holder.tv_Rank.setVisibility(View.VISIBLE);
					}
				} else if (resultItem.getClass().equals(CharmItem.class)) {
					CharmItem ci = (CharmItem) resultItem;
					if (categoryInfo.equals(cityCode)) {
						holder.tv_Rank.setText((cityCode.equals("1") ? "钓鱼岛" : SlideManager.getCityName(cityCode)) + ci.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);
						holder.tv_Rank.setVisibility(View.VISIBLE);

					} else if (categoryInfo.equals("0")) {
						holder.tv_Rank.setText("全球" + ci.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);
						holder.tv_Rank.setVisibility(View.VISIBLE);
					}
				}
			} else {
				holder.tv_Rank.setVisibility(View.GONE);
			}
		}

		// 周星星排名---------------------------------------------

		String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(person.getUid(), person.getAvatar());
		holder.avatarImageView.setTag(avatarUrl);
		asyncImageLoader.displayImageAt(avatarUrl, holder.avatarImageView, R.drawable.avatar_default);

		holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, person.getNickName(), false));
		holder.authImageView.setVisibility(person.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED ? View.VISIBLE : View.GONE);
		holder.vipImageView.setVisibility(person.getVipLevel() == VIPLevel.VIP ? View.VISIBLE : View.GONE);

		// The tags carry the row position that onClick reads back. Both tags and listeners are set
		// on every bind because the views are recycled across positions.
		holder.checkBox.setTag(position); // 设置checkbox的index
		holder.checkBox.setOnClickListener(this);
		holder.view.setTag(position); // 设置view的index
		holder.view.setOnClickListener(this);
		// The check state is recomputed from selectedDataList by uid on every bind, so a recycled
		// row does not keep the previous person's state.
		if (isInSelectedDataList(person.getUid())) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// Any value other than SEX_FEMALE shows the male icon.
		holder.personSexImageView.setImageResource(person.getSex() == Person.SEX_FEMALE ? R.drawable.setting_img_female
				: R.drawable.setting_img_male);
		holder.personAge.setText(String.valueOf(person.getAge()));

		// The header appears when this row's index differs from the previous row's, and always at
		// position 0, which is compared against " ". With indexes a, a, b, headers show at rows 0
		// and 2. Unlike the sort, this comparison is case-sensitive.
		String currentStr = person.getIndex();
		String previousStr = (position - 1) >= 0 ? items.get(position - 1).getIndex() : " ";
		if (!previousStr.equals(currentStr)) {
			holder.letterName.setVisibility(View.VISIBLE);
			holder.letterName.setText(currentStr);
		} else {
			holder.letterName.setVisibility(View.GONE);
		}
		return convertView;
	}

	public String[] getIndex() {
		return index;
	}

	/**
	 * Only stores the array; selector is not recomputed from it.
	 */
	public void setIndex(String[] index) {
		this.index = index;
	}

	/**
	 * 传值给联系人的右边目录
	 */
	public Map<String, Integer> getSelector() {
		return selector;
	}

	/**
	 * Replaces the map built in the constructor; getSelector returns whatever was set last.
	 */
	public void setSelector(Map<String, Integer> selector) {
		this.selector = selector;
	}

	/**
	 * 判断是否在已选择好友集合中
	 * 
	 * @param uid
	 * @return
	 */
	private boolean isInSelectedDataList(String uid) {
		// Linear scan by uid on each bind; a null list or no match returns false.
		if (selectedDataList != null) {
			for (int i = 0; i < selectedDataList.size(); i++) {
				if (selectedDataList.get(i).getUid().equals(uid)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 
	 * @Description: 选择框及整行的点击处理
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_CheckBox:
				CheckBox checkBox = (CheckBox) v;
				// Android toggles a CheckBox before calling its click listener, so isChecked()
				// here is already the new state.
				int position = (Integer) checkBox.getTag();
				// The bound check guards against a position tag left from a list that has since
				// shrunk.
				if (items != null && mOnItemClickListener != null && position < items.size()) {
					mOnItemClickListener.onItemClick(checkBox, position, items.get(position).getUid(),
							checkBox.isChecked());
				}
				break;

			case R.id.lay_check_friends:
				int index = (Integer) v.getTag();
				// 得到该项checkbox
				CheckBox checkbox = (CheckBox) v.findViewById(R.id.group_CheckBox);
				if (items != null && mOnItemClickListener != null && index < items.size()) {
					mOnItemClickListener.onItemClick(checkbox, index, items.get(index).getUid(), !checkbox.isChecked());
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 
	 * @Description: 选项监听
	 * @param mOnItemClickListener
	 */
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {

		this.mOnItemClickListener = mOnItemClickListener;
	}

	/**
	 * 
	 * @Description: 选项监听器
	 */
	public interface OnItemClickListener {

		/**
		 * Receives the row's checkbox, its position, the person's uid and the check state the user
		 * asked for.
		 */
		void onItemClick(CheckBox checkBox, int postion, String itemID, boolean isChecked);

	}

	/**
	 * 布局
	 */
	private class ViewHolder {
		private ImageView avatarImageView; // 头像
		private ImageView authImageView; // 是否认证
		private TextView nicknameTextView; // 昵称
		private CheckBox checkBox; // 选择框
		private ImageView vipImageView; // vip身份
		private TextView personAge; // 年龄
		private ImageView personSexImageView; // 性别
		private TextView letterName; // 首字母
		private View view;
		TextView tv_Rank;// 排名
	}

}
