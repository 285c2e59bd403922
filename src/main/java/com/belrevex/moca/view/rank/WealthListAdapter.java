/*
 * Binds a ranking of users by flowers sent this week, in the order the WealthItem list gives, to a
 * ListView row layout. The constructor reads the signed-in user id from UserMediator and resolves
 * the city label for the area code once, so getView can reuse both for every row. getView recycles
 * rows through a CommentHolder kept in the view tag, highlights the signed-in user's own row,
 * marks the first three positions with medal images and labels each rank by area. Tapping a row
 * opens PersonageProfileActivity for that user under the "o_uid" extra.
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

public class WealthListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Held by reference, so appendData and outside changes to the same list reach getCount and
	 * getView.
	 */
	private List<WealthItem> items = null;
	private ImageManager asyncImageLoader;
	/**
	 * "0" and "1" select fixed rank labels; any other value uses the city name resolved in the
	 * constructor.
	 */
	private String area;
	private String areaCityName;
	private String currentUid;

	public WealthListAdapter(Context context, List<WealthItem> items,
			ListView parentListview, String area) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.asyncImageLoader = ImageManager.getInstance();
		this.area = area;
		MediatorManager manager = MediatorManager.getInstance();
		UserMediator userMediator = (UserMediator)manager.getMediator("UserMediator");
		this.currentUid = userMediator.getCurrentUserId();
		this.areaCityName = SlideManager.getCityName(area);

	}

	/**
	 * Appends to the list the adapter reads, but this method raises no change notification itself.
	 */
	public void appendData(List<WealthItem> list) {
		items.addAll(list);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		// Child views are looked up only for a fresh row; a recycled row brings them back in its
		// CommentHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rank_list_item, null);
			holder = new CommentHolder();
			holder.avatarView = (AvatarView) convertView.findViewById(R.id.avatarView);
			holder.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.iv_gender = (ImageView) convertView.findViewById(R.id.iv_gender);
			holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
			holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		final WealthItem wealthItem = items.get(position);
		if (wealthItem == null)
			return convertView;

        // Both branches set a color because rows are recycled; without the white branch a gray row
        // could carry over to another user.
        if(currentUid.equals(String.valueOf(wealthItem.getU()))){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.darker_gray));
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

		holder.tv_nickname.setText(ExpressionUtil.getExpressionString(context, wealthItem.getN(), false));

		VIPShowUtils.showVipMarkBySelf(VIPLevel.valueOf(wealthItem.getV()), holder.iv_vip);

		// Index 0 is checked against the passed video-auth state for the avatar mark; index 1
		// picks the gender icon, 0 meaning female and anything else male.
		int[] info = wealthItem.getInfo();

		holder.avatarView.showView(String.valueOf(wealthItem.getU()), wealthItem.getA(), info[0] == AUTH.VIDEO_AUTH_STATE_PASSED.value());

		// Replaced on every bind so a recycled row opens the profile of the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oUid = String.valueOf(wealthItem.getU());
				Intent oIntent = new Intent(context, PersonageProfileActivity.class);
				oIntent.putExtra("o_uid", oUid);
				context.startActivity(oIntent);

			}
		});

		if (info[1] == 0) {
			holder.iv_gender.setImageResource(R.drawable.setting_img_female);
		} else {
			holder.iv_gender.setImageResource(R.drawable.setting_img_male);
		}
		holder.tv_age.setText(wealthItem.getAgeFrombirthDay() + "");
		holder.tv_info.setText("本周送出" + wealthItem.getS() + "朵鲜花");

		// Reset first because a recycled row from position 3 or later arrives with the medal GONE.
		holder.iv_rank.setVisibility(View.VISIBLE);

		// The medal follows list position, not the value from getR, so the list is expected in
		// rank order.
		if (position == 0) {
			holder.iv_rank.setBackgroundResource(R.drawable.no1);
		} else if (position == 1) {
			holder.iv_rank.setBackgroundResource(R.drawable.no2);
		} else if (position == 2) {
			holder.iv_rank.setBackgroundResource(R.drawable.no3);
		} else {
			holder.iv_rank.setVisibility(View.GONE);
		}

		// For example, area "0" with rank 7 shows the global prefix followed by 7, while any code
		// other than "0" or "1" shows areaCityName followed by 7.
		if (area.equals("0")) {
			holder.tv_rank.setText("全球" + wealthItem.getR());
			holder.tv_rank.setBackgroundResource(R.drawable.nation_background_treasure);
		} else if (area.equals("1")) {
			holder.tv_rank.setText("钓鱼岛" + wealthItem.getR());
			holder.tv_rank.setBackgroundResource(R.drawable.local_background_treasure);
		} else {
			holder.tv_rank.setText(areaCityName + wealthItem.getR());
			holder.tv_rank.setBackgroundResource(R.drawable.local_background_treasure);
		}
		return convertView;

	}

	class CommentHolder {
        TextView tv_nickname;
		TextView tv_age;
		ImageView iv_gender;
		ImageView iv_vip;
		TextView tv_rank;
		TextView tv_info;
		ImageView iv_rank;
        AvatarView avatarView;
	}

}
