/*
 * Shows one page of a weekly ranking: a header icon, title and background chosen by two codes in a
 * RankHeadInfo, plus the avatar, nickname and flower count of the top three users. The
 * constructors inflate the layout and look up the child views once. Each setmRankHeadInfo call
 * resets all three slots to placeholders and redraws from the new info, so one instance can be
 * rebound to different entries. Tapping a filled avatar opens a profile screen for that user's id.
 */
package com.belrevex.moca.view.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.model.rank.RankHeadInfo;
import com.belrevex.moca.util.DensityUtil;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

public class RankHeadView extends LinearLayout {
	/**
	 * Current ranking entry. drawRankView reads it, and so do the avatar listeners when tapped, so
	 * a click after rebinding uses the newer entry's ids.
	 */
	private RankHeadInfo mRankHeadInfo;
	private Context mContext;
	
	private LinearLayout rank_front_three;
	private ImageView rank_tips;
	private TextView rank_tips_txt;
	
	private ImageView rank_second_avatar;
	private TextView rs_nickname;
	private TextView rs_flower_num;
	private ImageView rank_first_avatar;
	private TextView rf_nickname;
	private TextView rf_flower_num;
	private ImageView rank_third_avatar;
	private TextView rt_nickname;
	private TextView rt_flower_num;
	/**
	 * Pixel size for emoji in nicknames. The 13 only lasts until initView replaces it with 11dp
	 * converted to pixels.
	 */
	private int widthHeight = 13;
	/**
	 * Label placed before the flower count: the sent label for wealth ranks and the received label
	 * otherwise. drawRankView sets it before any slot text is built.
	 */
	private String sendOutTakeIn;
	ImageManager asyncImageLoader;
	
	
	public RankHeadInfo getmRankHeadInfo() {
		return mRankHeadInfo;
	}

	/**
	 * Resets each slot to the placeholder icon, "--" text and no click listener before drawing,
	 * because drawRankView only fills slots whose avatar string is non-empty. Without the reset, a
	 * reused view would keep the previous entry's avatar, names and click target. The info must be
	 * non-null, since drawRankView reads it at once.
	 */
	public void setmRankHeadInfo(RankHeadInfo mRankHeadInfo) {
		this.mRankHeadInfo = mRankHeadInfo;
		rank_second_avatar.setImageResource(R.drawable.rank_icon);
		rank_second_avatar.setOnClickListener(null);
		rs_nickname.setText("--");
		rs_flower_num.setText("--");
		rank_first_avatar.setImageResource(R.drawable.rank_icon);
		rank_first_avatar.setOnClickListener(null);
		rf_nickname.setText("--");
		rf_flower_num.setText("--");
		rank_third_avatar.setImageResource(R.drawable.rank_icon);
		rank_third_avatar.setOnClickListener(null);
		rt_nickname.setText("--");
		rt_flower_num.setText("--");
		drawRankView();
	} 
	
	public RankHeadView(Context context) {
		super(context);
		initView(context);
    }

    public RankHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
    }

    public RankHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
    }
	
	
    /**
     * Inflation must come first, because the findViewById lookups in initRankView search the views
     * just added to this layout.
     */
    private void initView(Context context){
		this.mContext=context;		
		asyncImageLoader = ImageManager.getInstance();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.rank_head_view, this);
		initRankView();
		// Converted from dp so that emoji in nicknames scale with screen density.
		widthHeight = DensityUtil.dip2px(context, 11.0F);
	}

	public void initRankView() {
		rank_front_three = (LinearLayout) findViewById(R.id.rank_front_three);
		rank_tips = (ImageView) findViewById(R.id.rank_tips);
		rank_tips_txt = (TextView) findViewById(R.id.rank_tips_txt);
		rank_second_avatar = (ImageView) findViewById(R.id.rank_second_avatar);
		rs_nickname = (TextView) findViewById(R.id.rs_nickname);
		rs_flower_num = (TextView) findViewById(R.id.rs_flower_num);
		rank_first_avatar = (ImageView) findViewById(R.id.rank_first_avatar);
		rf_nickname = (TextView) findViewById(R.id.rf_nickname);
		rf_flower_num = (TextView) findViewById(R.id.rf_flower_num);
		rank_third_avatar = (ImageView) findViewById(R.id.rank_third_avatar);
		rt_nickname = (TextView) findViewById(R.id.rt_nickname);
		rt_flower_num = (TextView) findViewById(R.id.rt_flower_num);
	}
	
	/**
	 * Picks the header icon, title and background from the two codes, then fills each of the three
	 * slots on its own. A slot with an empty avatar string stays as setmRankHeadInfo reset it, so
	 * a two-person entry shows placeholders in the third slot.
	 */
	public void drawRankView() {
		// 21: wealth ranking, otherwise charm ranking
		if (mRankHeadInfo.getRank_tips() == 21) {
			rank_tips.setImageResource(R.drawable.wealth);
			sendOutTakeIn = "送出";
			// 18: local ranking, otherwise global ranking
			if (mRankHeadInfo.getRank_front_three() == 18) {
				rank_front_three.setBackgroundResource(R.drawable.pre_local_wealth_rankbg);
				rank_tips_txt.setText("上周本地财富榜");
			} else {
				rank_front_three.setBackgroundResource(R.drawable.pre_all_wealth_rankbg);
				rank_tips_txt.setText("上周全球财富榜");
			}			
		} else {
			sendOutTakeIn = "收到";
			rank_tips.setImageResource(R.drawable.charm);
			if (mRankHeadInfo.getRank_front_three() == 18) {
				rank_front_three.setBackgroundResource(R.drawable.pre_local_charm_rankbg);
				rank_tips_txt.setText("上周本地魅力榜");
			} else {
				rank_front_three.setBackgroundResource(R.drawable.pre_all_charm_rankbg);
				rank_tips_txt.setText("上周全球魅力榜");
			}
		}
		// The avatar URL is built from the user id plus the stored avatar value and set as the
		// view's tag before the image request. The listener reads mRankHeadInfo at click time
		// rather than keeping the uid.
		if (StringUtil.isNotEmpty(mRankHeadInfo.getRank_second_avatar())) {
			String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(mRankHeadInfo.getRs_uid(),mRankHeadInfo.getRank_second_avatar());
			rank_second_avatar.setTag(avatarUrl);
			OnClickListener avatarCLickListener=new OnClickListener(){
				@Override
				public void onClick(View v) {
					startUPersonView(mRankHeadInfo.getRs_uid());
				}
			};
			rank_second_avatar.setOnClickListener(avatarCLickListener);
			ImageManager.getInstance().displayImageAt(avatarUrl, rank_second_avatar,-1);
			rs_nickname.setText(ExpressionUtil.getExpressionStringWH(
	                MainApplication.appContext, mRankHeadInfo.getRs_nickname(),
	                false,widthHeight,widthHeight));
			// Example: on a wealth ranking with 35 flowers this shows the sent label, then 35,
			// then the flower suffix.
			rs_flower_num.setText(sendOutTakeIn+mRankHeadInfo.getRs_flower_num()+"朵花");
		}
		if (StringUtil.isNotEmpty(mRankHeadInfo.getRank_first_avatar())) {
			String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(mRankHeadInfo.getRf_uid(),mRankHeadInfo.getRank_first_avatar());
			rank_first_avatar.setTag(avatarUrl);
			OnClickListener avatarCLickListener=new OnClickListener(){
				@Override
				public void onClick(View v) {
					startUPersonView(mRankHeadInfo.getRf_uid());
				}
			};
			rank_first_avatar.setOnClickListener(avatarCLickListener);
			ImageManager.getInstance().displayImageAt(avatarUrl, rank_first_avatar,-1);
			rf_nickname.setText(ExpressionUtil.getExpressionStringWH(
                    MainApplication.appContext, mRankHeadInfo.getRf_nickname(),
                    false,widthHeight,widthHeight));
			rf_flower_num.setText(sendOutTakeIn+mRankHeadInfo.getRf_flower_num()+"朵花");
		}
		if (StringUtil.isNotEmpty(mRankHeadInfo.getRank_third_avatar())) {
			String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(mRankHeadInfo.getRt_uid(),mRankHeadInfo.getRank_third_avatar());
			rank_third_avatar.setTag(avatarUrl);
			OnClickListener avatarCLickListener=new OnClickListener(){
				@Override
				public void onClick(View v) {
					startUPersonView(mRankHeadInfo.getRt_uid());
				}
			};
			rank_third_avatar.setOnClickListener(avatarCLickListener);
			ImageManager.getInstance().displayImageAt(avatarUrl, rank_third_avatar,-1);
			rt_nickname.setText(ExpressionUtil.getExpressionStringWH(MainApplication.appContext,mRankHeadInfo.getRt_nickname(),
                    false,widthHeight,widthHeight));
			rt_flower_num.setText(sendOutTakeIn+mRankHeadInfo.getRt_flower_num()+"朵花");
		}
	}

	/**
	 * Opens the profile screen with the user id under the "o_uid" extra, using the context the
	 * view was created with.
	 */
	private void startUPersonView(String o_uid) {
		Intent intent = new Intent(mContext, PersonageProfileActivity.class);
		intent.putExtra("o_uid", o_uid);
		mContext.startActivity(intent);
	}
}
