/*
 * Fills a grid with the avatars of users who praised a post, and each avatar opens that user's
 * profile when tapped. When a dynamic is given, every constructor trims the caller's praise list
 * in place to the first praiseNum entries. The tenth cell then shows the total praise count
 * instead of an avatar and opens the full praise list. Cells are recycled through a PraiseHolder
 * stored in the view tag, with the cell's position kept under a keyed tag for the avatar listener.
 */
package com.belrevex.moca.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.friendRing.TLDynamic;
import com.belrevex.moca.model.friendRing.TLPraise;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.dynamic.PraiseListActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.List;

public class FansBoardGridAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	private List<TLPraise> items = null;
	private ImageManager asyncImageLoader;
	private TLDynamic mDynamic;
	private GridView parentView;
	/**
	 * Cap on items kept; position praiseNum - 1 becomes the count cell.
	 */
	private int praiseNum = 10;
	/**
	 * Total shown in the count cell; only the five-argument constructor sets it, so the other
	 * constructors leave it at 0.
	 */
	private int allPraiseNum;
	/**
	 * Shared field reassigned on each getView call; it holds only the holder of the cell being
	 * bound.
	 */
	PraiseHolder holder;
	private Context context;
	
	public FansBoardGridAdapter(Context context, GridView parentView, List<TLPraise> items,ImageManager asyncImageLoader, TLDynamic mDynamic) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		if(mDynamic!=null){
			// removeOtherItem reads only items and praiseNum, so running it before mDynamic is
			// assigned still trims the list.
			removeOtherItem();
		}
		this.asyncImageLoader = asyncImageLoader;
		this.parentView = parentView;
		this.mDynamic = mDynamic;
	}
	
	public FansBoardGridAdapter(Context context,List<TLPraise> items,ImageManager asyncImageLoader, TLDynamic mDynamic) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.mDynamic = mDynamic;
		if(mDynamic!=null){
			removeOtherItem();
		}
		this.asyncImageLoader = asyncImageLoader;
	}
	
	
	public FansBoardGridAdapter(Context context, List<TLPraise> items,
			ImageManager asyncImageLoader, TLDynamic mDynamic, int allPraiseNum) {
		this.context=context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.mDynamic = mDynamic;
		this.allPraiseNum = allPraiseNum;
		if(mDynamic!=null){
			removeOtherItem();
		}
		this.asyncImageLoader = asyncImageLoader; 
	}


	/**
	 * 只保留前 praiseNum 个，删除其余的
	 */
	private void removeOtherItem() {
		// With 14 items, i counts down from 14 and removes indices 13, 12, 11 and 10, leaving 10.
		// Removing from the tail keeps earlier indices stable, and lists of 10 or fewer are
		// untouched.
		if(items.size()>praiseNum){
			int i=items.size();
			while(i>praiseNum){
				i--;
				items.remove(i);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.board_grid_view, null);
			holder = new PraiseHolder();
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.morePraise = (TextView) convertView.findViewById(R.id.morePraise);
			
			holder.avatarImageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonageProfileActivity.class);
		            intent.putExtra("o_uid", items.get((Integer) v.getTag(R.id.avatarImageView)).getUid());
		            context.startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (PraiseHolder) convertView.getTag();
		}
		// A recycled cell keeps its listener, so the tap reads the position bound last.
		holder.avatarImageView.setTag(R.id.avatarImageView, position);
		// With 10 items, position 9 becomes the count cell. With fewer than 10 items, or without a
		// dynamic, the condition never holds and every cell is an avatar.
		if(position==(praiseNum-1)&&mDynamic!=null){
			holder.avatarImageView.setVisibility(View.GONE);
			holder.morePraise.setVisibility(View.VISIBLE);
			holder.morePraise.setText(allPraiseNum+"");
			holder.morePraise.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PraiseListActivity.class);
					intent.putExtra("P_DYNAMICDID", mDynamic.getDid());
					intent.putExtra("P_DYNAMICTYPE", mDynamic.getType()+"");
					intent.putExtra("IS_PRAISE_NUM",allPraiseNum+""); //被赞总数
					context.startActivity(intent);
				}
			});
		}else{
			// Both visibilities are reset here because a recycled count cell may come back for an
			// avatar position.
			holder.avatarImageView.setVisibility(View.VISIBLE);
			holder.morePraise.setVisibility(View.GONE);
			String imageUrl = ImageUrlUtil.getHeadAvatarUrl(items.get(position).getUid(), items.get(position).getAvatar());
			// This unkeyed tag holds the avatar URL, separate from the keyed position tag set
			// above.
			holder.avatarImageView.setTag(imageUrl);
			asyncImageLoader.displayImageAt(imageUrl, holder.avatarImageView, R.drawable.avatar_default);
		}
		
		return convertView;
	}


	/**
	 * Keeps a cell's two child views so recycled cells skip findViewById.
	 */
	class PraiseHolder{
		ImageView avatarImageView;
		TextView morePraise;
	}
}
