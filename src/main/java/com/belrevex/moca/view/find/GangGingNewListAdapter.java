/*
 * Binds GangGingInfoNew records to ListView rows with the holder pattern. Each colored row is
 * filled with a send time, age, gender icon, VIP mark, video-auth badge, location line and avatar.
 * Background colors come from the record's color lookup at mRandom plus the position, so
 * consecutive rows step through colors from a start chosen once per adapter. Records of type 1 get
 * a visible marker and a prefixed location sentence.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.friendRing.GangGingInfoNew;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

public class GangGingNewListAdapter extends BaseAdapter {
	 private LayoutInflater inflater=null;
	 private List<GangGingInfoNew> items=null;
	 private String[] allColors=GangGingInfoNew.colors;
	 String myColor="";
	 int color_pos=0;
	 private Context context;
	 private ListView listView;
	 private int genderType;
	 public GangGingNewListAdapter(Context context, List<GangGingInfoNew> items, ListView listView, int genderType){
		 this.context=context;
	     this.inflater=LayoutInflater.from(context);
		 this.items = items;
		 this.listView=listView;
		 this.genderType=genderType;
		 // Math.random returns values below 1, so the cast gives a start in 0 to colors.length -
		 // 1.
		 mRandom=(int)(Math.random()*GangGingInfoNew.colors.length);
		 myColor="";
		 color_pos=0;
		 asyncImageLoader = ImageManager.getInstance();
		 tf =Typeface.createFromAsset(context.getAssets(),"fonts/rtws.otf");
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


   
	 private ImageManager asyncImageLoader;
	 private Typeface tf;
	 public View getView(int position, View convertView, ViewGroup parent) {
		GangGingHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gangging_list_item, null);
			holder = new GangGingHolder();
			
			holder.parentLayout=(RelativeLayout) convertView.findViewById(R.id.parentLayout);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.avatarImageView= (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.ageTextView=(TextView) convertView.findViewById(R.id.ageTextView);
			holder.genderImageView=(ImageView) convertView.findViewById(R.id.genderImageView);
			holder.videoAuthedImageView=(ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			holder.locationTextView=(TextView) convertView.findViewById(R.id.locationTextView);
			holder.vipImageView=(ImageView) convertView.findViewById(R.id.vipImageView);
			holder.newImageView = (ImageView) convertView.findViewById(R.id.new_img); //新人标识
			convertView.setTag(holder);
		} else {
			holder = (GangGingHolder) convertView.getTag();
			// Recycled rows are first reset to the default avatar, so the previous user's picture
			// is not shown while the new one loads.
			holder.avatarImageView.setImageResource(R.drawable.avatar_default);
		}
		
		GangGingInfoNew message = items.get(position);
		if(message.getType() == 1){//新人
			holder.newImageView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the marker's space, so the row layout does not shift between type 1
			// and other records.
			holder.newImageView.setVisibility(View.INVISIBLE);
		}
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
		// value getColorValue returns must be a valid color string.
		int color = Color.parseColor(message.getColorValue(mRandom+position));
		holder.parentLayout.setBackgroundColor(color);
		holder.timeTextView.setTypeface(tf);
		holder.locationTextView.setTypeface(tf);
		// Keeps everything from index 11 on, so a yyyy-MM-dd HH:mm:ss value shows HH:mm:ss. A
		// value shorter than 11 characters throws StringIndexOutOfBoundsException, and a null
		// value throws NullPointerException.
		holder.timeTextView.setText(message.getSendTime().substring(11));
		
		VIPShowUtils.showVipMark(VIPLevel.valueOf(message.getVipLevel()), holder.vipImageView);
		int age=DateUtil.getAge(message.getBirthDay());
		holder.ageTextView.setText(String.valueOf(age));
		if(message.getSex()==1){
			holder.genderImageView.setImageResource(R.drawable.setting_img_male);
		}else{
			holder.genderImageView.setImageResource(R.drawable.setting_img_female);
		}
		// Only isAuth 1 shows the badge; GONE, unlike the new marker's INVISIBLE, frees the
		// badge's space.
		if(message.getIsAuth()==1){
			holder.videoAuthedImageView.setVisibility(View.VISIBLE);
		}else{
			holder.videoAuthedImageView.setVisibility(View.GONE);
		}
		// An empty or missing location leaves an empty string, so the line reads 我在等你.
		String location="";
		if(!StringUtil.isEmpty(message.getLocation())){
			location=message.getLocation();
		}
		if(message.getType() == 1){//新人
			holder.locationTextView.setText(String.format("我是新人  " + "" + "我在%s等你", location));
		}else{
			holder.locationTextView.setText(String.format("我在%s等你", location));
		}
		String avatarUrl =ImageUrlUtil.getHeadAvatarUrl(message.getUid(),message.getAvatar()); 
		holder.avatarImageView.setTag(avatarUrl);
		asyncImageLoader.displayImageAt(avatarUrl, holder.avatarImageView, R.drawable.avatar_default);
		return convertView;
	 }
	 static class GangGingHolder {
		 TextView timeTextView;
		 ImageView avatarImageView,genderImageView,videoAuthedImageView,vipImageView;
		 TextView locationTextView,ageTextView;
		 RelativeLayout parentLayout;
		 ImageView newImageView;
	 }
	 /** 列表背景颜色的随机起始偏移 */
	 private int mRandom;
}
