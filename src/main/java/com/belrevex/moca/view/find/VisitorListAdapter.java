/*
 * Renders a list of visitors as rows showing avatar, nickname, age, gender, distance, visit time
 * and an optional rank badge. The constructor turns null input into an empty list and builds the
 * rank lookup once from ItemCache. getView fills a recycled row through a ViewHolder kept in the
 * view's tag. A date header appears only when a visit falls on a different day from the row above
 * it. Tapping a row reads the uid stored on its layout and opens PersonageProfileActivity for that
 * user.
 */
package com.belrevex.moca.view.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.VIPLevel;
import com.belrevex.moca.model.Visitor;
import com.belrevex.moca.model.VisitorList;
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.model.paodao.WealthItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.DateUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.ItemCache;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 查看访客列表的适配器
 */
class VisitorListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Used to inflate rows, read colors, format text and start the profile activity.
	 */
	private Context context;
	private LayoutInflater inflater;
	
	private ListView parentListview;
	
	/**
	 * Rows are shown in list order, and the date header compares each entry only with the one
	 * before it, so same-day visits form one group only when they are adjacent.
	 */
	private List<Visitor> visitorList;
	private ImageManager asyncImageLoader;
	
	/**
	 * Keys are ItemCache.categoryKey plus uid, giving a city code string, and ItemCache.dataKey
	 * plus uid, giving a WealthItem or CharmItem.
	 */
	private HashMap<String, Object> rankInfos ;
	
	/**
	 * 构造函数
	 * @param context
	 * @param visitorListData
	 * @param parentlistView
	 */
	public VisitorListAdapter(Context context, VisitorList visitorListData,ListView parentlistView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list or null visitor collection becomes empty, so getCount returns 0 instead of
		// throwing.
		if(visitorListData == null){
			visitorListData = new VisitorList();
		}
		if(visitorListData.getVisitors()==null){
			visitorListData.setVisitors(new ArrayList<Visitor>());
		}
		this.visitorList = visitorListData.getVisitors();
		this.parentListview = parentlistView;
		// Built only here, so rank badges reflect the visitors present when the adapter was
		// created.
		rankInfos = ItemCache.getInstance(context).buildPersonItemMap(visitorList);
		asyncImageLoader = ImageManager.getInstance();
		
	}
	
	@Override
	public int getCount() {
		return visitorList.size();
	}

	@Override
	public Object getItem(int position) {
		return visitorList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row: inflate it, look up each child once and cache them
		// in the tag so later reuse skips findViewById.
		if(convertView == null){
            holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.visitor_item, null);
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
			holder.avatarImageView = (ImageView)convertView.findViewById(R.id.avatarImageView);
			holder.authImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			holder.nicknameTextView = (TextView)convertView.findViewById(R.id.nickNameTextView);
			holder.lastDynamicTextView = (TextView) convertView.findViewById(R.id.latestMsgTextView);
			holder.genderImageView = (ImageView)convertView.findViewById(R.id.genderImageView);
			holder.ageTextView = (TextView)convertView.findViewById(R.id.ageTextView);			
			holder.distanceTextView = (TextView)convertView.findViewById(R.id.distanceTextView);	
			holder.visitTimeTextView = (TextView)convertView.findViewById(R.id.visitTimeTextView);	
            holder.dateIndexView = (TextView)convertView.findViewById(R.id.indexTextView);
            holder.vipImageView = (ImageView) convertView.findViewById(R.id.vipImageView);
            holder.locationImageView = (ImageView)convertView.findViewById(R.id.location_no_imageview);
            holder.tv_Rank = (TextView)convertView.findViewById(R.id.tv_rank);
            
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final Visitor visitor = visitorList.get(position);
		// Falls back to "1" when no city code is stored.
		String cityCode = PreferenceStore.getString("location_citycode","1");
		if(rankInfos !=null){
			String rankCity = (String) rankInfos.get(ItemCache.categoryKey+visitor.getUid());
			Object  object =   rankInfos.get(ItemCache.dataKey+visitor.getUid());
        	// Both the category and the rank item must be present; if either is missing the badge
        	// is hidden.
        	if(rankCity!=null && object!=null){
        		holder.tv_Rank.setVisibility(View.VISIBLE);
        		// This compares exact classes, so a subclass of WealthItem or CharmItem matches
        		// neither branch.
        		if (object.getClass().equals(WealthItem.class)){
    				WealthItem wealthItem = (WealthItem) object;
    				// A rank in the user's current city gets the local style, category "0" gets
    				// the global style, and a rank in any other city hides the badge.
    				if(rankCity.equals(cityCode)){
    					// String concatenation binds tighter than the ternary, so the rank is
    					// appended only in the city-name branch: with cityCode "1" the text is
    					// just the fixed literal with no rank number.
    					holder.tv_Rank.setText(cityCode.equals("1") ?"钓鱼岛":SlideManager.getCityName(cityCode)+wealthItem.getR());
    					holder.tv_Rank.setBackgroundResource(R.drawable.local_background_treasure);
    					
    				}else if(rankCity.equals("0")){
    					holder.tv_Rank.setText("全球"+wealthItem.getR());
    					holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_treasure);
    				}else{
    					holder.tv_Rank.setVisibility(View.GONE);
    				}
    			}else if (object.getClass().equals(CharmItem.class)){
    				CharmItem charmItem = (CharmItem) object;
    				if(rankCity.equals(cityCode)){
    					holder.tv_Rank.setText(cityCode.equals("1") ?"钓鱼岛":SlideManager.getCityName(cityCode)+charmItem.getR());
    					holder.tv_Rank.setBackgroundResource(R.drawable.local_background_charm);
    				}else if(rankCity.equals("0")){
    					holder.tv_Rank.setText("全球"+charmItem.getR());
    					holder.tv_Rank.setBackgroundResource(R.drawable.nation_background_charm);
    				}else{
    					holder.tv_Rank.setVisibility(View.GONE);
    				}
    			}
        	}else{
        		holder.tv_Rank.setVisibility(View.GONE);
        	}
		}
		
		
		// onClick reads this uid back from the tag to choose which profile to open.
		holder.itemLayout.setTag(visitor.getUid());
		
		VIPShowUtils.showVipMark(visitor.getVipLevel(),holder.vipImageView);
		// A VIP mark plus a distance longer than 4 characters, for example "12.5km", limits the
		// nickname to 6 ems so the row still fits.
		if(visitor.getVipLevel() == VIPLevel.VIP && visitor.getDistance().length()>4){
			holder.nicknameTextView.setMaxEms(6);
		}
		
		String vidiohead = ImageUrlUtil.getHeadAvatarUrl(visitor.getUid(),visitor.getAvatar());
		holder.avatarImageView.setTag(vidiohead);
		asyncImageLoader.displayImageAt(vidiohead, holder.avatarImageView, R.drawable.avatar_default);
		// Only VIDEO_AUTH_STATE_PASSED shows the badge. INVISIBLE, not GONE, keeps its space so the
		// row layout does not shift.
		if(visitor.getVideoAuth() ==Person.VIDEO_AUTH_STATE_PASSED){
			holder.authImageView.setVisibility(View.VISIBLE);			
		}else{
			holder.authImageView.setVisibility(View.INVISIBLE);			
		}
		
		holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(context, visitor.getNickName(), false));			
		holder.lastDynamicTextView.setText(ExpressionUtil.getExpressionString(context, visitor.getLastDynamic(), false));
		
		if(visitor.getSex()==Person.SEX_FEMALE){
			holder.genderImageView.setImageResource(R.drawable.setting_img_female);
		}else{
			holder.genderImageView.setImageResource(R.drawable.setting_img_male);
		}
		holder.ageTextView.setText(String.valueOf(visitor.getAge()));		
		
		// The distance text "未开启" marks a user whose location is off: the icon is shown and the
		// text is red. Any other text uses the normal tip color.
		if(visitor.getDistance().equals("未开启")){
			holder.locationImageView.setVisibility(View.VISIBLE);
			holder.distanceTextView.setTextColor(Color.RED);
		}else{
			holder.locationImageView.setVisibility(View.GONE);
			holder.distanceTextView.setTextColor(context.getResources().getColor(R.color.relation_tip_text));
		}
		holder.distanceTextView.setText(visitor.getDistance());
    	holder.visitTimeTextView.setText(DateUtil.formatTime(visitor.getVisitTime()));
		// The header text is set on every row; the block below only decides whether it is visible.
		holder.dateIndexView.setText(getStrFromDate(visitor.getVisitTime()));
		holder.itemLayout.setOnClickListener(this);
		
		//判断当前时间是否与历史时间是同一天
		Date currentDate=visitor.getVisitTime();
		Date preDate=null;
		
		// Position 0 has no previous row, so preDate stays null and the first row always shows its
		// header.
		if(position-1>=0){
			Visitor preCom = visitorList.get(position-1);
			preDate = preCom.getVisitTime();
		}
		// For visit days A, A, B at positions 0, 1, 2, headers show at 0 and 2 and are hidden at
		// 1.
		if(preDate == null || (!DateUtil.isSameDay(currentDate, preDate))){
			holder.dateIndexView.setVisibility(View.VISIBLE);
		}else{
			holder.dateIndexView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

    /**
     * Formats month and day only, zero-padded, so month 3 day 5 gives "03月05日". Because no year is
     * included, visits a year apart get the same header text.
     */
    private String getStrFromDate(java.util.Date date){
        String tempStr = "MM月dd日";
        SimpleDateFormat formatTime;
        formatTime=new SimpleDateFormat(tempStr);
        return formatTime.format(date);
    }

	@Override
	public void onClick(View view) {
		// The tag is the uid set on itemLayout in getView.
		String o_uid = view.getTag().toString();
		Intent intent = new Intent(context,PersonageProfileActivity.class);
		intent.putExtra("o_uid", o_uid);
		context.startActivity(intent);
	}
	
	
	/**
	 * Holds the child views of one row; it is stored as that row's tag so recycled rows reuse the
	 * lookups.
	 */
	class ViewHolder{
        RelativeLayout itemLayout;
		ImageView avatarImageView;
		TextView nicknameTextView;
		TextView lastDynamicTextView;
		ImageView genderImageView;
		ImageView authImageView;
		TextView ageTextView;
        TextView distanceTextView;
        TextView dateIndexView; //日期分组索引
        TextView visitTimeTextView;
        ImageView vipImageView;
        ImageView locationImageView;
        TextView tv_Rank;
	}

}
