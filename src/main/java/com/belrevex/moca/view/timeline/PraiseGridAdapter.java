/*
 * Grid adapter for the avatars of users who praised an item. When a TLDynamic is supplied, the
 * list is cut to praiseNum (10) entries, and the tenth cell shows allPraiseNum as text and opens
 * PraiseListActivity. Every other cell loads the praiser's avatar and opens
 * PersonageProfileActivity on tap. The avatar click listener is created once per inflated cell and
 * finds its praise through a position tag that is refreshed on every bind.
 */
package com.belrevex.moca.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 赞List
 *
 */
public class PraiseGridAdapter extends BaseAdapter {
	
	
	/**
	 * One holder per adapter instance. It is only meaningful inside one getView call.
	 */
	PraiseHolder holder;
	
	class PraiseHolder {
		ImageView avatarImageView;
		TextView morePraise;
	};
	
	private Context context;
	private LayoutInflater inflater = null;
	private List<TLPraise> items = null;
	private ImageManager asyncImageLoader;
	
	private TLDynamic mDynamic = null;
	/**
	 * Both the cap on list size and the index + 1 of the cell that shows the total.
	 */
	private int praiseNum = 10;
	private GridView parentView = null;
	/**
	 * Set only by the five-argument constructor; otherwise it stays 0, and 0 is what the count
	 * cell shows.
	 */
	private int allPraiseNum;//赞的总数
	
	
	public PraiseGridAdapter(Context context,GridView parentView, List<TLPraise> praiseList, ImageManager asyncImageLoader,TLDynamic dynamic) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = praiseList;
		// Tests the parameter because mDynamic is not assigned until later in this constructor.
		if (dynamic != null) removeOtherItem();
		this.asyncImageLoader = asyncImageLoader;
		this.parentView = parentView;
		this.mDynamic = dynamic;
	}
	public PraiseGridAdapter(Context context, List<TLPraise> praiseList, ImageManager asyncImageLoader,TLDynamic dynamic) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = praiseList;
		mDynamic = dynamic;
		if (mDynamic != null) removeOtherItem();
		this.asyncImageLoader = asyncImageLoader;
	}
	
	public PraiseGridAdapter(Context context, List<TLPraise> praiseList, ImageManager asyncImageLoader,TLDynamic dynamic,int allPraiseNum) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = praiseList;
		mDynamic = dynamic;
		this.allPraiseNum = allPraiseNum;
		if (mDynamic != null) removeOtherItem();
		this.asyncImageLoader = asyncImageLoader;
	}
	
	/**
	 * Trims the caller's own list in place. With 14 entries, the loop runs for i = 10 to 13 and
	 * removes four items from the end, leaving 10.
	 */
	private void removeOtherItem(){
		if(items.size() > praiseNum){		
			int removeCount = items.size();
			for(int i=praiseNum; i< removeCount;i++ ){
				items.remove(items.size()-1);
			}
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timeline_praise_grid_view, null);
			holder = new PraiseHolder();
			
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.morePraise = (TextView) convertView.findViewById(R.id.morePraise);
			holder.avatarImageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,PersonageProfileActivity.class);
					// Reads the position stored under the avatarImageView key, not the URL in the
					// plain tag.
					intent.putExtra("o_uid", items.get((Integer) view.getTag(R.id.avatarImageView)).getUid());
					context.startActivity(intent);
				}
			});
			convertView.setTag(holder);
			
		} else {
			holder = (PraiseHolder) convertView.getTag();
		}
		// A recycled cell keeps its listener, so the tap reads the position bound last.
		holder.avatarImageView.setTag(R.id.avatarImageView, position);
		// Position 9 becomes the count cell only when a dynamic is present, so that entry's avatar
		// is not drawn.
		if(position == praiseNum - 1 && mDynamic != null){
			holder.avatarImageView.setVisibility(View.GONE);
			holder.morePraise.setVisibility(View.VISIBLE);
			holder.morePraise.setText(new StringBuilder().append(allPraiseNum).toString());
			// The listener is replaced on each bind, so it always uses the current dynamic and
			// total.
			holder.morePraise.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PraiseListActivity.class);
					intent.putExtra("P_DYNAMICDID", mDynamic.getDid());
					intent.putExtra("P_DYNAMICTYPE", new StringBuilder().append(mDynamic.getType()).toString());
					intent.putExtra("IS_PRAISE_NUM", new StringBuilder().append(allPraiseNum).toString());
					context.startActivity(intent);
				}
			});
			
		}else{
			holder.avatarImageView.setVisibility(View.VISIBLE);
			holder.morePraise.setVisibility(View.GONE);
			String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(items.get(position).getUid(), items.get(position).getAvatar());
			// This uses the unkeyed tag slot, separate from the position tag the click listener
			// reads.
			holder.avatarImageView.setTag(avatarUrl);
			asyncImageLoader.displayImageAt(avatarUrl,holder.avatarImageView,R.drawable.avatar_default);
		}
		
		return convertView;
	}

}
