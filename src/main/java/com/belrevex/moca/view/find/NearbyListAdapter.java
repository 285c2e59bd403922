/*
 * Renders each nearby user as a list row: nickname with expressions, distance or an activity
 * badge, age, gender, VIP mark, video-auth badge, a shortened introduction, the avatar and an
 * optional rank label. Rank data comes from a map that ItemCache builds once, from the list as it
 * stands at construction. The list itself belongs to the caller, so items appended later are drawn
 * after notifyDataSetChanged but are looked up in the map built earlier. Rows reuse their views
 * through a NearbyUserHolder stored as the view tag.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.nearby.NearbyGroup;
import com.belrevex.moca.model.nearby.NearbyUser;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

public class NearbyListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<NearbyUser> items = null;
	private ImageManager asyncImageLoader;
	private Context context;
	private PullToRefreshListView listView;
	/**
	 * Rank entries keyed by ItemCache.categoryKey or ItemCache.dataKey followed by the uid. When
	 * the map is null, getView leaves the rank label untouched.
	 */
	private HashMap<String, Object> rankInfos;

	public NearbyListAdapter(Context context, List<NearbyUser> items,
			PullToRefreshListView listView) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView = listView;
		rankInfos = ItemCache.getInstance(context).buildNearbyItemMap(items);
		asyncImageLoader = ImageManager.getInstance();
	}

	@Override
	public int getCount() {
		// Reads the shared list on each call, so the count follows whatever the owner has added.
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearbyUserHolder holder;
		// A fresh row inflates its layout and caches every child view in a holder. A recycled row
		// reuses the holder and first resets the avatar to the default, so the previous user's
		// image is not shown while the new one loads.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nearby_list_item, null);
			holder = new NearbyUserHolder();
			holder.avatarImageView = (ImageView) convertView
					.findViewById(R.id.avatarImageView);
			holder.nickNameTextView = (TextView) convertView
					.findViewById(R.id.nickName_tv);
			holder.distanceTextView = (TextView) convertView
					.findViewById(R.id.distanceTextView);
			holder.ageTextView = (TextView) convertView
					.findViewById(R.id.ageTextView);
			holder.genderImageView = (ImageView) convertView
					.findViewById(R.id.genderImageView);
			holder.dynamicTextView = (TextView) convertView
					.findViewById(R.id.tv_latestMsgTextView);
			holder.videoAuthedImageView = (ImageView) convertView
					.findViewById(R.id.videoAuthedImageView);
			holder.vipImageView = (ImageView) convertView
					.findViewById(R.id.vipImageView);
			holder.activeImageView = (ImageView) convertView
					.findViewById(R.id.img_nearby_active_sign);
			holder.tv_Rank = (TextView) convertView
					.findViewById(R.id.tv_rank); 
			convertView.setTag(holder);
		} else {
			holder = (NearbyUserHolder) convertView.getTag();
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}
		NearbyUser user = items.get(position);
		// City code of the current location, "1" when unset; it is compared with the rank category
		// to choose between a local and a global label.
		String locateCityCode = PreferenceStore.getString("location_citycode", "1");
		
		if(rankInfos!=null){
			
			String category = (String) rankInfos.get(ItemCache.categoryKey+user.getUid());
			Object  item = rankInfos.get(ItemCache.dataKey+user.getUid());
			
			// The label is hidden first and shown only when the category equals the local city
			// code or "0" (global); any other category leaves it hidden. For a local rank, code
			// "1" shows a fixed label without the rank number, and any other code shows the city
			// name followed by the rank.
			if(category!=null && item!=null){
				holder.tv_Rank.setVisibility(View.GONE);
				// This is an exact class match, so a subclass of WealthItem or CharmItem gets no
				// label.
				if(item.getClass().equals(WealthItem.class)){
					WealthItem wealthItem = (WealthItem)item;
					if(category.equals(locateCityCode)){
						holder.tv_Rank.setText(locateCityCode.equals("1")?"钓鱼岛":SlideManager.getCityName(locateCityCode) + wealthItem.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
						holder.tv_Rank.setVisibility(View.VISIBLE);
					}else if(category.equals("0")){
						holder.tv_Rank.setText("全球" + wealthItem.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);
						holder.tv_Rank.setVisibility(View.VISIBLE);
					}
				}else if(item.getClass().equals(CharmItem.class)){
					CharmItem charmItem = (CharmItem)item;
					if(category.equals(locateCityCode)){
						holder.tv_Rank.setText(locateCityCode.equals("1")?"钓鱼岛":SlideManager.getCityName(locateCityCode) + charmItem.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);
						holder.tv_Rank.setVisibility(View.VISIBLE);
					}else if(category.equals("0")){
						holder.tv_Rank.setText("全球" + charmItem.getR());
						holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);
						holder.tv_Rank.setVisibility(View.VISIBLE);
					}
				}
			}else{
				holder.tv_Rank.setVisibility(View.GONE);
			}
		}
		
		
		holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context, user.getNick(), false));
		holder.distanceTextView.setText(user.getDistance());
		// A birthday of "0000-00-00" shows the default age "18"; any other value is turned into an
		// age by DateUtil.getAge.
		String age = "18";
		if (!"0000-00-00".equals(user.getBirthday())) {
			age = String.valueOf(DateUtil
					.getAge(user.getBirthday()));
		}

		holder.ageTextView.setText(age);
		VIPShowUtils.showVipMark(VIPLevel.valueOf(user.getLevel()), holder.vipImageView);
		
		//显示动态
		if (!StringUtil.isEmpty(user.getIntroduce())) {
			String dynamic = user.getIntroduce();
			// Length is counted in bytes of the platform default charset, not in characters. For
			// example, text of 60 bytes is cut to 56 bytes by truncateToBytes and gets "..."
			// appended, while text of exactly 56 bytes is left whole.
			byte[] bytes = dynamic.getBytes();
			// 超过56字节时截断
			int maxBytes = 56;
			if (bytes.length > maxBytes) {
				String sub = StringUtil.truncateToBytes(dynamic, maxBytes);
				dynamic = sub + "...";//显示不完整
			}
			holder.dynamicTextView.setText((ExpressionUtil
					.getExpressionString(context, dynamic, false)));
		} else {
			holder.dynamicTextView.setText("");
		}
		//性别显示
		if (user.getSex() == 1) {
			holder.genderImageView
					.setImageResource(R.drawable.setting_img_male);
		} else {
			holder.genderImageView
					.setImageResource(R.drawable.setting_img_female);
		}
		//有视频标识
		if (user.getIs_auth() == 1) {
			holder.videoAuthedImageView.setVisibility(View.VISIBLE);
		} else {
			holder.videoAuthedImageView.setVisibility(View.GONE);
		}
		//人头像
		String url = ImageUrlUtil.getHeadAvatarUrl(user.getUid(),
				user.getAvatar());
		// Tags the avatar view with this row's URL, then requests the image with the default
		// avatar as placeholder.
		holder.avatarImageView.setTag(url);
		asyncImageLoader.displayIfVisible(url, holder.avatarImageView,
				R.drawable.avatar_default);
		//活动
		if (!NearbyGroup.haveActivity(user.getActivity())) {
			holder.activeImageView.setVisibility(View.GONE);
			holder.distanceTextView.setVisibility(View.VISIBLE);
			holder.distanceTextView.setText(user.getDistance());
		} else {
			holder.activeImageView.setVisibility(View.VISIBLE);
			holder.distanceTextView.setVisibility(View.GONE);
        }
		return convertView;
	}

	static class NearbyUserHolder {
		ImageView avatarImageView;
		TextView nickNameTextView;
		TextView distanceTextView;
		
		ImageView vipImageView;  
		
		TextView ageTextView;
		ImageView genderImageView;
		TextView dynamicTextView; 
		ImageView videoAuthedImageView; 
		ImageView activeImageView;
		TextView tv_Rank;
	}
}
