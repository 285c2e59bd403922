/*
 * Fills a grid of profile visitors, with one cell per ProfileInfo. The base adapter supplies the
 * item for each position to getCustormView. A normal item shows its avatar, and tapping it opens
 * that user's profile. An item whose remark is "more" shows a text cell instead, which opens the
 * full visitor list. The FullHeightGridView's isOnMeasure flag is read on every call and decides
 * whether a cell is only built or is also recycled and bound.
 */
package com.belrevex.moca.view.setting.profile;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.ProfileInfo;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.common.FullHeightGridView;
import com.belrevex.moca.view.find.VisitorActivity;

import java.util.ArrayList;

public class OtherProfileVisitorAdapter extends CustormBaseAdapter<ProfileInfo> {
  private FullHeightGridView fullHeightGridView;
  private LayoutInflater inflater;
  private Context mContext;

  public OtherProfileVisitorAdapter(Context mContext, ArrayList<ProfileInfo> allVisActBean, FullHeightGridView fullHeightGridView) {
    super(allVisActBean);
    this.mContext = mContext;
    this.fullHeightGridView = fullHeightGridView;
    inflater = LayoutInflater.from(mContext);
  }

  @Override
  protected View getCustormView(int position, View convertView, ViewGroup parent, ProfileInfo model) {
    VisitorHolder holder;
    // While measuring, convertView is ignored and a new cell is always inflated, so a measuring
    // pass never receives a recycled cell that is already bound.
    if (fullHeightGridView.isOnMeasure) {
      //gridView 在测量时只创建视图，不绑定数据
      holder=new VisitorHolder();
      convertView = inflater.inflate(R.layout.profile_grid_item, null);
      holder.visitorImageView = (ImageView) convertView.findViewById(R.id.profile_item_image);
      holder.moreTextView = (TextView) convertView.findViewById(R.id.moreVisitor);
      convertView.setTag(holder);
    } else {
      // Outside measurement, a recycled cell reuses the holder stored in its tag. Either branch
      // sets that tag.
      if (convertView == null) {
        holder = new VisitorHolder();
        convertView = inflater.inflate(R.layout.profile_grid_item, null);
        holder.visitorImageView = (ImageView) convertView.findViewById(R.id.profile_item_image);
        holder.moreTextView = (TextView) convertView.findViewById(R.id.moreVisitor);
        convertView.setTag(holder);
      }else{
        holder = (VisitorHolder) convertView.getTag();
      }
      // A null item is left unbound, so a recycled cell keeps whatever it showed before.
      if (model!= null) {
        // Both views' visibility is set on every bind because a recycled cell may still carry the
        // other state. The "more" listener is attached only in this branch.
        if (model.getRemark()!=null && model.getRemark().equals("more")) {
          holder.visitorImageView.setVisibility(View.GONE);
          holder.moreTextView.setVisibility(View.VISIBLE);
          holder.moreTextView.setOnClickListener(new OnMoreClickListener());
        } else {
          holder.visitorImageView.setVisibility(View.VISIBLE);
          holder.moreTextView.setVisibility(View.GONE);
        }
        LogUtil.info("visitorAdapter", "position:"+position+"  --path:"+model.getNickname());
        // The avatar is loaded for every item, including a "more" item whose image view has just
        // been hidden.
        String avatarUrl = ImageUrlUtil.getHeadAvatarUrl(model.getUid(), model.getAvatar());
        holder.visitorImageView.setTag(avatarUrl);
        ImageManager.getInstance().displayImage(avatarUrl, holder.visitorImageView, R.drawable.avatar_default);
        // A new listener is made on each bind so that it captures the current model. A recycled
        // cell therefore opens the profile of the item it now shows.
        holder.visitorImageView.setOnClickListener(new OnImageClickListener(model));
      }
    }
    return convertView;
  }

  private static class VisitorHolder {
    private ImageView visitorImageView;
    private TextView moreTextView;
  }

  private class OnImageClickListener implements View.OnClickListener {
    private ProfileInfo visitorBean;

    /**
     * Holds the item the cell was bound with. The profile screen receives that item's uid as the
     * "o_uid" extra.
     */
    public OnImageClickListener(ProfileInfo bean) {
      visitorBean = bean;
    }

    @Override
    public void onClick(View v) {
      Intent intent = new Intent(mContext, PersonageProfileActivity.class);
      intent.putExtra("o_uid", visitorBean.getUid());
      mContext.startActivity(intent);
    }
  }

  private class OnMoreClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // Opens the visitor list with no extras.
      mContext.startActivity(new Intent(mContext, VisitorActivity.class));
    }
  }
}
