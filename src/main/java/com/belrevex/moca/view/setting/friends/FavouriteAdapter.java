/*
 * Builds each row of a list of followed people, binding a reused row to one Person: avatar, name,
 * VIP mark, age, sex, latest activity text, an optional rank badge and a follow-state button. Rank
 * data comes from a map that ItemCache builds once from the same list in the constructor, keyed by
 * a category prefix or a data prefix plus the user's uid. The button's clicks go to a
 * FavButtonClickListener that carries the row's position, the Person and the FavOpration callback
 * passed in. Row views are held in a ViewHolder stored as the row's tag, so lookups by id happen
 * only when a row is first inflated.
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

public class FavouriteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<Person> dataList;
	private FavButtonClickListener.FavOpration favOpration;
	/**
	 * Built only once, in the constructor; people added to dataList afterwards find no entry here
	 * and show no rank badge.
	 */
	private HashMap<String, Object> rankInfos;
	private static class ViewHolder {
		ImageView avatarImageView;
		TextView nicknameTextView;
		ImageView authImageView;
		ImageView vipImageView;
		Button deleteButton;
		
		ImageView sexImageView; //性别
		TextView ageTextView; //年龄
		TextView dynamicTextView; //动态
		TextView tv_Rank;//排名

	}

	public FavouriteAdapter(Context context, List<Person> dataList, FavButtonClickListener.FavOpration favOpration) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.favOpration = favOpration;
		this.dataList = dataList;
		rankInfos=ItemCache.getInstance(mContext).buildPersonItemMap(dataList);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so no layout params from the ListView are applied to the
			// root.
			convertView = this.inflater.inflate(R.layout.relation_item_view, null);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.nicknameTextView = (TextView) convertView.findViewById(R.id.relation_nickname);
			holder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			holder.vipImageView = (ImageView) convertView.findViewById(R.id.relation_vip_img);
			holder.deleteButton = (Button) convertView.findViewById(R.id.relation_fav_btnImg);
			
			holder.sexImageView = (ImageView) convertView.findViewById(R.id.relation_gender_img);
			holder.ageTextView = (TextView) convertView.findViewById(R.id.relation_age);
			holder.dynamicTextView = (TextView) convertView.findViewById(R.id.relation_lastDynamic);
			
			//排名
			holder.tv_Rank = (TextView) convertView.findViewById(R.id.tv_rank);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Person user = dataList.get(position);
		if (user != null) {
			
			//排名
			String myctiyCode = PreferenceStore.getString("location_citycode", "1");
			
			if (null != rankInfos) {
				
				String category = (String) rankInfos.get(ItemCache.categoryKey+user.getUid());
				Object data = rankInfos.get(ItemCache.dataKey+user.getUid());
				// A rank needs both the category and the data entry; if either is missing the
				// badge stays hidden.
				if (category == null || data==null) {
					holder.tv_Rank.setVisibility(View.GONE);
				} else {
					// Hiding first matters because the row may be recycled from a ranked person;
					// it becomes visible again only if the category matches the local city code or
					// is "0".
					holder.tv_Rank.setVisibility(View.GONE);
					// The class is compared exactly, so a subclass of WealthItem or CharmItem
					// shows no badge.
					if (data.getClass().equals(WealthItem.class)) {
						WealthItem temp=(WealthItem) data;
						if (category.equals(myctiyCode)) {
							// For code "1" a fixed place label is used in place of a SlideManager
							// lookup, and the rank value from getR() is appended to it.
							holder.tv_Rank.setText((myctiyCode.equals("1")?"钓鱼岛":SlideManager.getCityName(myctiyCode))+temp.getR());
							holder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
							holder.tv_Rank.setVisibility(View.VISIBLE);
						}else if (category.equals("0")) {
							holder.tv_Rank.setText("全球"+temp.getR());
							holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);
							holder.tv_Rank.setVisibility(View.VISIBLE);
						}
					} else if (data.getClass().equals(CharmItem.class)) {
						CharmItem temp=(CharmItem) data;
						if (category.equals(myctiyCode)) {
							holder.tv_Rank.setText((myctiyCode.equals("1")?"钓鱼岛":SlideManager.getCityName(myctiyCode))+temp.getR());
							holder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);
							holder.tv_Rank.setVisibility(View.VISIBLE);
						}else if (category.equals("0")) {
							holder.tv_Rank.setText("全球"+temp.getR());
							holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);
							holder.tv_Rank.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			RelationUtils.showRelationAvatar(holder.avatarImageView, user.getUid(), user.getAvatar());
			
			holder.authImageView.setVisibility(user.getVideoAuth() == Person.VIDEO_AUTH_STATE_PASSED ? View.VISIBLE : View.GONE);
			holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, user.getNickName(), false));
			holder.nicknameTextView.setMaxEms(user.getVipLevel() == VIPLevel.VIP ? 6 :10);
			VIPShowUtils.showVipMark(user.getVipLevel(), holder.vipImageView);
			// A new listener on each bind captures this row's position and Person, so a recycled
			// button never acts on the item it showed before.
			holder.deleteButton.setOnClickListener(new FavButtonClickListener(mContext, position, user, favOpration));

			Drawable topDrawable;
			// Fav 1 with mutual fav 1 shows the friend state, fav 1 alone shows the followed
			// state, fav 0 shows the follow prompt, and any other value falls back to the followed
			// state.
			if (user.getFav() == 1) {
				if (user.getEachotherFav() == 1) {
					topDrawable=mContext.getResources().getDrawable(R.drawable.sel_friend_btn);
					holder.deleteButton.setText(mContext.getString(R.string.this_friend));
				} else {
					topDrawable=mContext.getResources().getDrawable(R.drawable.sel_follow_btn);
					holder.deleteButton.setText(mContext.getString(R.string.this_follow));
				}
			} else if (user.getFav() == 0) {
				topDrawable=mContext.getResources().getDrawable(R.drawable.sel_follow_ta);
				holder.deleteButton.setText(mContext.getString(R.string.this_follow_ta));
			} else {
				topDrawable=mContext.getResources().getDrawable(R.drawable.sel_follow_btn);
				holder.deleteButton.setText(mContext.getString(R.string.this_follow));
			}
			
			if(topDrawable!=null){
				// setCompoundDrawables needs explicit bounds, so the drawable is sized to its
				// minimum width and height before being placed above the text.
				topDrawable.setBounds(0 , 0 , topDrawable.getMinimumWidth() ,topDrawable.getMinimumHeight());
				holder.deleteButton.setCompoundDrawables( null, topDrawable,null, null);
			}
			
			holder.ageTextView.setText(String.valueOf(user.getAge()));
			holder.sexImageView.setImageResource(user.getSex() == Person.SEX_FEMALE ?R.drawable.setting_img_female :R.drawable.setting_img_male);
			
			String dynamic = user.getLastDynamic();
			if(StringUtil.isNotEmpty(dynamic)){
				//处理超出范围
				if(dynamic.getBytes().length>56){
					dynamic = StringUtil.truncateToBytes(dynamic, 56)+"...";
				}
				holder.dynamicTextView.setText(ExpressionUtil.getExpressionString(mContext,dynamic , false));
			} else{
				// Cleared explicitly so a recycled row does not keep the previous person's text.
				holder.dynamicTextView.setText("");
			}
		}

		return convertView;
	}

}
