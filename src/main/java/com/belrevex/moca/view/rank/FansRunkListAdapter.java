/*
 * Binds a list of WealthItem entries to ranking rows inflated from rank_list_item, reusing row
 * views through a CommentHolder kept in each view's tag. Each row shows the nickname with
 * expressions rendered, a VIP mark, an avatar with a video-auth flag, a gender icon, the age and a
 * sent count, worded as weekly or total by isAll. The first three positions get medal images, and
 * each row gets a rank label whose prefix depends on area. The signed-in user's row is tinted
 * gray, and tapping any row opens PersonageProfileActivity for that item's user.
 */
package com.belrevex.moca.view.rank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.AUTH;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

public class FansRunkListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	private List<WealthItem> items = null;
	private ImageManager asyncImageLoader;
	/**
	 * Id of the signed-in user, read once at construction and compared as a string with each
	 * item's getU() to pick the row background.
	 */
	private String currentUid;
	/**
	 * "0" gives the global prefix and "1" a fixed local label; any other value uses the city name
	 * of the item's own getC() code.
	 */
	private String area;
	private boolean isAll = false;

	public FansRunkListAdapter(Context context, List<WealthItem> objects,
			ListView listview, String area) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The list is kept by reference, so appendData and any change the caller makes to it both
		// affect what the adapter shows.
		this.items = objects;
		this.asyncImageLoader = ImageManager.getInstance();
		this.area = area;
		// The cast requires the mediator registered under "UserMediator" to be a UserMediator.
		this.currentUid = ((UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator")).getCurrentUserId();
	}

	public FansRunkListAdapter(Context context, List<WealthItem> objects,
			ListView listview, String area, boolean isAll) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = objects;
		this.asyncImageLoader = ImageManager.getInstance();
		this.area = area;
		this.currentUid = ((UserMediator) MediatorManager.getInstance()
				.getMediator("UserMediator")).getCurrentUserId();
		this.isAll = isAll;
	}

	/**
	 * Only grows the shared list; the ListView redraws once notifyDataSetChanged is called.
	 */
	public void appendData(List<WealthItem> data) {
		items.addAll(data);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items ahead of it shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		CommentHolder holder = null;
		// A new row is inflated only when no recycled view is offered; otherwise the holder comes
		// back from the tag set below. Every field must be rebound, because a recycled view still
		// shows the row it last displayed.
		if (convertView == null) {
			view = inflater.inflate(R.layout.rank_list_item, null);
			holder = new CommentHolder();
			holder.avatarView = (AvatarView) view.findViewById(R.id.avatarView);
			holder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			holder.tv_age = (TextView) view.findViewById(R.id.tv_age);
			holder.iv_gender = (ImageView) view.findViewById(R.id.iv_gender);
			holder.iv_vip = (ImageView) view.findViewById(R.id.iv_vip);
			holder.tv_rank = (TextView) view.findViewById(R.id.tv_rank);
			holder.tv_info = (TextView) view.findViewById(R.id.tv_info);
			holder.iv_rank = (ImageView) view.findViewById(R.id.iv_rank);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (CommentHolder) view.getTag();
		}
		final WealthItem wealthItem = items.get(position);
		// A null entry skips all binding and the view is returned as it is.
		if (wealthItem != null) {
			// Both branches set a color, so a recycled highlighted row does not keep its gray for
			// another user.
			if (currentUid.equals(String.valueOf(wealthItem.getU()))) {
				view.setBackgroundColor(context.getResources().getColor(
						R.color.darker_gray));
			} else {
				view.setBackgroundColor(context.getResources().getColor(
						R.color.white));
			}
			holder.tv_nickname.setText(ExpressionUtil.getExpressionString(
					context, wealthItem.getN(), false));
			VIPShowUtils.showVipMarkBySelf(
					VIPLevel.valueOf(wealthItem.getV()), holder.iv_vip);
			// info must hold at least two values. Index 0 is compared with
			// AUTH.VIDEO_AUTH_STATE_PASSED for the avatar flag, and index 1 picks the gender icon:
			// 0 is female, anything else male.
			final int[] info = wealthItem.getInfo();
			holder.avatarView.showView(String.valueOf(wealthItem.getU()),
					wealthItem.getA(),
					info[0] == (AUTH.VIDEO_AUTH_STATE_PASSED.value()));
			// A new listener is set on every bind, so a click uses this position's item rather
			// than the item the recycled view was first bound to.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String o_uid = String.valueOf(wealthItem.getU());
					Intent showUserInfo = new Intent(context,
							PersonageProfileActivity.class);
					showUserInfo.putExtra("o_uid", o_uid);
					context.startActivity(showUserInfo);
				}
			});

			// 显示性别
			if (info[1] == 0) {
				holder.iv_gender.setImageResource(R.drawable.setting_img_female);
			} else {
				holder.iv_gender.setImageResource(R.drawable.setting_img_male);
			}

			holder.tv_age.setText(wealthItem.getAgeFrombirthDay() + "");
			if (isAll) {
				holder.tv_info.setText("总共送出" + wealthItem.getS() + "朵鲜花");
			} else {
				holder.tv_info.setText("本周送出" + wealthItem.getS() + "朵鲜花");
			}

			// Made visible first because a recycled row may have been hidden. Positions 0, 1 and 2
			// get no1 to no3; a row at position 3 has its badge hidden.
			holder.iv_rank.setVisibility(View.VISIBLE);
			if (position == 0) {
				holder.iv_rank.setBackgroundResource(R.drawable.no1);
			} else if (position == 1) {
				holder.iv_rank.setBackgroundResource(R.drawable.no2);
			} else if (position == 2) {
				holder.iv_rank.setBackgroundResource(R.drawable.no3);
			} else {
				holder.iv_rank.setVisibility(View.GONE);
			}
            // A rank of 0 hides the label, but the text and background below are still set.
            if(wealthItem.getR() == 0){
            	holder.tv_rank.setVisibility(View.GONE);
            }else{
            	holder.tv_rank.setVisibility(View.VISIBLE);
            }
			// Example: area "0" with rank 7 gives the global prefix followed by 7. For a city
			// code, the prefix is looked up from the item's getC(), not from area itself.
			if (area.equals("0")) {
				holder.tv_rank.setText("全球" + wealthItem.getR());
				holder.tv_rank
						.setBackgroundResource(R.drawable.nation_background_treasure);
			} else if (area.equals("1")) {
				holder.tv_rank.setText("钓鱼岛" + wealthItem.getR());
				holder.tv_rank
						.setBackgroundResource(R.drawable.local_background_treasure);
			} else {
				String cityName = SlideManager.getCityName(wealthItem
						.getC());
				holder.tv_rank.setText(cityName + wealthItem.getR());
				holder.tv_rank
						.setBackgroundResource(R.drawable.local_background_treasure);
			}

		}

		return view;
	}

	/**
	 * Child views are found once per inflated row and reused on every later bind.
	 */
	class CommentHolder {
		AvatarView avatarView;
		TextView tv_nickname;
		TextView tv_age;
		ImageView iv_gender;
		ImageView iv_vip;
		TextView tv_rank;
		TextView tv_info;
		ImageView iv_rank;
	}

}
