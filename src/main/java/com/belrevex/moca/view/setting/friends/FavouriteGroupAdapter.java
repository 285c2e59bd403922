/*
 * Builds rows for a list of groups, each with a thumbnail avatar, a name and a follow button whose
 * text and icon reflect the group's fav status. Button clicks are handled by FavClickListener,
 * which re-reads the group by position when clicked and then reports through the FavOpration
 * callback supplied by the owner. Whether a click can change the follow state is decided by the
 * user's role in the group, and unfollowing asks for confirmation in a dialog first.
 */
package com.belrevex.moca.view.setting.friends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.Person;
import com.belrevex.moca.model.group.GroupInfo;
import com.belrevex.moca.util.ImageUrlUtil;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.MyTipsDialog;

import java.util.List;

public class FavouriteGroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<GroupInfo> dataList;
    private FavOpration favOpration;

    /**
     * Callbacks the adapter uses to ask its owner to change a group's follow state; both receive
     * the group id and the row position.
     */
    public interface FavOpration {
        public void deleteGroupFav(String groupID, int postion);

        public void addGroupFav(String groupID, int postion);
    }

    private static class ViewHolder {
        ImageView avatarImageView;
        TextView nicknameTextView;
        Button favButton;

    }

    public FavouriteGroupAdapter(Context context, List<GroupInfo> dataList, FavOpration favOpration) {
        super();
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.favOpration = favOpration;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.favourite_group_list_item, null);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.fav_group_list_item_avatar);
            holder.nicknameTextView = (TextView) convertView.findViewById(R.id.fav_group_list_item_nickname);
            holder.favButton = (Button) convertView.findViewById(R.id.fav_group_list_item_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupInfo groupInfo = dataList.get(position);
        if (groupInfo != null) {
            String finalUrl = ImageUrlUtil.getThumbnailUrl(groupInfo.getAvatar());
            // The tag records which URL this reused image view was last bound to.
            holder.avatarImageView.setTag(finalUrl);
            ImageManager.getInstance().displayImageAt(finalUrl, holder.avatarImageView, R.drawable.avatar_default);
            holder.nicknameTextView.setText(ExpressionUtil.getExpressionString(mContext, groupInfo.getNickname(), false));
            holder.favButton.setOnClickListener(new FavClickListener(position));

            Drawable topDrawable;
            // Status 0 shows the follow prompt; any other value shows the followed state.
            if (groupInfo.getFavStatus() == 0) {
                topDrawable = mContext.getResources().getDrawable(R.drawable.sel_follow_ta);
                holder.favButton.setText(mContext.getString(R.string.this_follow_ta));
            } else {
                topDrawable = mContext.getResources().getDrawable(R.drawable.sel_follow_btn);
                holder.favButton.setText(mContext.getString(R.string.this_follow));
            }

            if (topDrawable != null) {
                // Explicit bounds are required for setCompoundDrawables; the icon is drawn above
                // the button text at its minimum size.
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                holder.favButton.setCompoundDrawables(null, topDrawable, null, null);
            }
        }

        return convertView;

    }

    /**
     * Holds only the position, so on click it reads the group currently at that index in dataList,
     * including its current fav status.
     */
    private class FavClickListener implements View.OnClickListener {
        int postion;

        FavClickListener(int postion) {
            this.postion = postion;
        }

        @Override
        public void onClick(View v) {

            GroupInfo groupInfo = dataList.get(postion);
            int favStatus = groupInfo.getFavStatus();
            final String groupID = groupInfo.getGroupID();

            /*判断可不可以执行该操作*/
            if (groupInfo.getRole() == Person.GROUP_VISITOR) {
                // Unfollowing (status 1) goes through a confirmation dialog, and the delete
                // callback runs only after the confirm button closes it; any other status follows
                // at once with no prompt.
                if (favStatus == 1) {
                    final MyTipsDialog dialog=new MyTipsDialog(mContext, R.style.my_tips_dialog);
                    dialog.show("提示","确定取消关注该群组","确定", " 取消", new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            favOpration.deleteGroupFav(groupID, postion);
                        }
                    });
                } else {
                    favOpration.addGroupFav(groupID, postion);
                }
            } else {
                MyTipsDialog.showUnFav(mContext);
            }
        }
    }

}
