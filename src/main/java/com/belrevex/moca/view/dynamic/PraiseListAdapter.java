/*
 * Binds a list of TLPraiseUser entries to rows of parise_list_item, using a view holder stored as
 * each row's tag. Each row shows the nickname with expression rendering, the formatted create
 * time, an age, a VIP mark, the last dynamic text cut to a byte limit, a gender icon and a
 * video-auth badge. The avatar is loaded asynchronously through ImageManager, with the default
 * avatar as placeholder.
 */
package com.belrevex.moca.view.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.friendRing.TLPraiseUser;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.vip.VIPShowUtils;
import com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class PraiseListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<TLPraiseUser> items = null;
	private ImageManager asyncImageLoader;
	private Context context;
	private PullToRefreshListView listView;
	
	/**
	 * One holder per adapter instance, reassigned at the start of each getView, so it only
	 * refers to the row being bound.
	 */
	TLPraiseUserHolder holder;
	/**
	 * Limit in bytes of the platform default charset, not characters; for example, 30 Chinese
	 * characters are 90 bytes in UTF-8, above 56, so the text is cut and "..." appended.
	 */
	public static final int MAX_TEXT = 56;
	
	public PraiseListAdapter(Context context, List<TLPraiseUser> items,PullToRefreshListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listView=listView;
		this.asyncImageLoader = ImageManager.getInstance();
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
		// The row id is just the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.parise_list_item, null);
            holder = new TLPraiseUserHolder();
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
            holder.nickNameTextView = (TextView) convertView.findViewById(R.id.nickName_tv);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.ageTextView = (TextView) convertView.findViewById(R.id.ageTextView);
            holder.genderImageView = (ImageView) convertView.findViewById(R.id.genderImageView);
            holder.dynamicTextView = (TextView) convertView.findViewById(R.id.tv_latestMsgTextView);
            holder.videoAuthedImageView =(ImageView)convertView.findViewById(R.id.videoAuthedImageView);
            holder.vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
            holder.activeImageView = (ImageView) convertView.findViewById(R.id.img_nearby_active_sign);
            
            convertView.setTag(holder);

        } else {
            holder = (TLPraiseUserHolder) convertView.getTag();
            // A recycled row first gets the default avatar, so the previous user's picture is not
            // shown while the new one loads.
            holder.avatarImageView.setImageResource(R.drawable.avatar_default); // 重复使用时，设置默认的头像
        }
		
		 TLPraiseUser item = items.get(position);
         holder.nickNameTextView.setText(ExpressionUtil.getExpressionString(context, item.getNickName(),false));
         holder.timeTextView.setText(DateUtil.formatTime(DateUtil.parseTime(item.getCreate_time())));
         String bithdayStr;
         // A "0000-00-00" birthday is shown as age 18 instead of being passed to DateUtil.getAge.
         if("0000-00-00".equals(item.getBirthday())){
        	 bithdayStr = "18";
         } else {
        	 bithdayStr = String.valueOf(DateUtil.getAge(item.getBirthday()));
         }
         holder.ageTextView.setText(bithdayStr);
         VIPShowUtils.showVipMark(VIPLevel.valueOf(item.getLevel()),holder.vipImageView);
         String textString = item.getLast_dynamic();
         	// The byte length is measured with String.getBytes, so multi-byte characters reach the
         	// limit sooner than ASCII.
         	if(textString.getBytes().length>MAX_TEXT){
        	   textString = StringUtil.truncateToBytes(textString, MAX_TEXT)+"...";
         }
         holder.dynamicTextView.setText(ExpressionUtil.getExpressionString(context, textString,false));
         

         // Only sex 1 shows the male icon; any other value shows the female icon.
         if (item.getSex() == 1) {
             holder.genderImageView.setImageResource(R.drawable.setting_img_male);
         } else {
             holder.genderImageView.setImageResource(R.drawable.setting_img_female);
         }
         // Visibility is set in both branches because recycled rows keep whatever state the
         // previous item left.
         if (item.getIs_auth() == 1) {
             holder.videoAuthedImageView.setVisibility(View.VISIBLE);
         } else {
             holder.videoAuthedImageView.setVisibility(View.GONE);
         }
 		String headAvatarUrl = ImageUrlUtil.getHeadAvatarUrl(item.getUid(), item.getAvatar());
 		// 以url作为tag，支持view复用
 		holder.avatarImageView.setTag(headAvatarUrl);
 		// The default avatar is passed as the placeholder for this request.
 		asyncImageLoader.displayImageAt(headAvatarUrl, holder.avatarImageView, R.drawable.avatar_default);
		return convertView;
	}
	
	class TLPraiseUserHolder {
        ImageView avatarImageView;
        TextView nickNameTextView;
        TextView timeTextView;
        TextView ageTextView;
        ImageView genderImageView;
        TextView  dynamicTextView; // 动态内容
        ImageView videoAuthedImageView; // 视频认证标识
        ImageView vipImageView; // vip标识
        ImageView activeImageView; // 活动标识

    }

}
