/*
 * Feeds a grid of at most six cells from a list of FansBoard entries. The first five positions
 * show an entry's avatar, with a badge when its is_auth value is "1". The sixth position shows a
 * "more" label that opens FansRankActivity for the uid and nickName given to the constructor.
 * getCount caps the size, getView binds each cell through a PraiseHolder kept in the view's tag,
 * and the shared ImageManager loads the pictures.
 */
package com.belrevex.moca.view.setting.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.nearby.FansBoard;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.rank.FansRankActivity;

import java.util.List;

public class BoardAvatarAdapter extends BaseAdapter{
	/**
	 * Static, so every adapter instance writes the holder of its latest getView call into this one
	 * field; getView reassigns it before each use.
	 */
	static PraiseHolder holder = null;
	private Context context;
	private LayoutInflater inflater = null;
	private List<FansBoard> items = null;
	private ImageManager asyncImageLoader;
	/**
	 * Position praiseNum-1 (index 5) becomes the "more" cell; getCount uses its own literal 6 as
	 * the cap.
	 */
	private int praiseNum = 6;
	private  String uid,nickName;
	public BoardAvatarAdapter(Context context, List<FansBoard>items,String uid,String nickName) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.asyncImageLoader = ImageManager.getInstance();
		this.items = items;
		this.uid = uid;
		this.nickName = nickName;
	}
	@Override
	public int getCount() {
		// Example: 10 entries give 6 cells, 3 entries give 3 cells and therefore no "more" cell,
		// and a null or empty list gives 0.
		int count = 0;
		if(items != null && items.size()>0){
			if(items.size()>6){
				count = 6;
			}else{
				count = items.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.board_girdview_item, null);
			holder = new PraiseHolder();
			holder.rl_layout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);
			holder.avatarImageView = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.videoAuthedImageView = (ImageView) convertView.findViewById(R.id.videoAuthedImageView);
			holder.morePraise = (TextView) convertView.findViewById(R.id.morePraise);
			convertView.setTag(holder);
		} else {
			holder = (PraiseHolder) convertView.getTag();
		}
		// Both branches set every visibility because a recycled view may come from the other kind
		// of cell. With exactly six entries the sixth entry's avatar is never shown, since its
		// position becomes the "more" cell.
		if(position != praiseNum-1){
			holder.avatarImageView.setVisibility(View.VISIBLE);
			holder.rl_layout.setVisibility(View.VISIBLE);
			holder.morePraise.setVisibility(View.GONE);
			// The avatar URL is built from the entry's uid and avatar value and stored as the
			// image view's tag before ImageManager loads it, with avatar_default as the
			// placeholder.
			String url = ImageUrlUtil.getHeadAvatarUrl(items.get(position).getUid(),items.get(position).getAvatar());
			holder.avatarImageView.setTag(url);
			asyncImageLoader.displayImageAt(url,holder.avatarImageView,R.drawable.avatar_default);
			// The badge shows only for the exact string "1"; any other or empty value hides it,
			// which also clears a badge left on a recycled view.
			if(StringUtil.isNotEmpty(items.get(position).getIs_auth()) && items.get(position).getIs_auth().equals("1")){
    			holder.videoAuthedImageView.setVisibility(View.VISIBLE);
    		}else{
    			holder.videoAuthedImageView.setVisibility(View.GONE);
    		}
		}else{
			holder.rl_layout.setVisibility(View.GONE);
			holder.avatarImageView.setVisibility(View.GONE);
			holder.morePraise.setVisibility(View.VISIBLE);
			// A fresh listener is attached each time this cell is bound; it reads uid and nickName
			// from the adapter when clicked.
			holder.morePraise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, FansRankActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("nickName", nickName);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the four child views of one cell and is stored as that cell view's tag.
	 */
	class PraiseHolder {
    	private RelativeLayout rl_layout;
    	ImageView avatarImageView;
    	ImageView videoAuthedImageView;
    	TextView morePraise;
    }

}
