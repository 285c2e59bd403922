/*
 * Binds CharmItem rows of a rank board into list rows, reusing each row's views through a
 * CommentHolder stored as the view tag. The row list passed in is held rather than copied, and
 * appendData adds pages to it before the caller notifies. Each row shows the user's name, avatar,
 * VIP mark, age, gender icon and flower count, plus a top-three badge and an area-prefixed rank.
 * Tapping a row opens that user's profile.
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
import com.belrevex.moca.model.paodao.CharmItem;
import com.belrevex.moca.paodao.SlideManager;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.view.chatedit.ExpressionUtil;
import com.belrevex.moca.view.common.AvatarView;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.vip.VIPShowUtils;

import java.util.List;

public class CharmListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<CharmItem> items = null;
    private ImageManager asyncImageLoader;
    /**
     * Board type: "0" is global, "1" a fixed place label, and any other value a city whose name is
     * looked up once in the constructor.
     */
    private String area;
    private String areaCityName;

    /**
     * Uid of the signed-in user, compared as a string against each row's getU() to shade that row
     * grey.
     */
    private String currentUid;

    public CharmListAdapter(Context context, List<CharmItem> data, ListView seriousListView, String area) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = data;
        this.asyncImageLoader = ImageManager.getInstance();
        this.area = area;
        areaCityName = SlideManager.getCityName(area);

        UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        currentUid = userMediator.getCurrentUserId();
    }

    /**
     * Adds the next page to the held list; callers must call notifyDataSetChanged afterwards, as
     * CharmFragment does.
     */
    public void appendData(List<CharmItem> currentPageData) {
        this.items.addAll(currentPageData);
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
        // The position doubles as the id, so ids change if rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder = null;
        // Only new rows are inflated and get their views looked up; recycled rows reuse their
        // holder.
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
        final CharmItem charmItem = items.get(position);

        if (charmItem != null) {

            // Both colours are set because a recycled row may still carry the other one.
            if (currentUid.equals(String.valueOf(charmItem.getU()))) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.darker_gray));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            holder.tv_nickname.setText(ExpressionUtil.getExpressionString(context, charmItem.getN(), false));
            VIPShowUtils.showVipMarkBySelf(VIPLevel.valueOf(charmItem.getV()), holder.iv_vip);
            int[] info = charmItem.getInfo();
            // info[0] decides the verified avatar mark and info[1] the gender icon, the same
            // encoding the fragment's pinned row reads.
            holder.avatarView.showView(String.valueOf(charmItem.getU()), charmItem.getA(), info[0] == AUTH.VIDEO_AUTH_STATE_PASSED.value());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 这里做跳转
                    final String o_uid = String.valueOf(charmItem.getU());
                    Intent intent = new Intent(context, PersonageProfileActivity.class);
                    intent.putExtra("o_uid", o_uid);
                    context.startActivity(intent);
                }
            });

            // The area-prefixed text below overwrites this.
            holder.tv_rank.setText(charmItem.getR() + "");
            if (info[1] == 0) {
                holder.iv_gender.setImageResource(R.drawable.setting_img_female);
            } else {
                holder.iv_gender.setImageResource(R.drawable.setting_img_male);
            }
            holder.tv_info.setText("本周收到"+charmItem.getS()+"朵鲜花");
            // Made visible again first, since a recycled row may have hidden it. Badges follow
            // adapter positions 0 to 2, which are the first three rows of the board across all
            // appended pages.
            holder.iv_rank.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.iv_rank.setBackgroundResource(R.drawable.no1);
            } else if (position == 1) {
                holder.iv_rank.setBackgroundResource(R.drawable.no2);
            } else if (position == 2) {
                holder.iv_rank.setBackgroundResource(R.drawable.no3);
            } else {
                holder.iv_rank.setVisibility(View.GONE);
            }
            holder.tv_age.setText(charmItem.getAgeFrombirthDay() + "");
            
            // For area "0" and a getR() of 12, the text is the global prefix followed by 12 on the
            // nation background.
            if (area.equals("0")) {
                holder.tv_rank.setText("全球" + charmItem.getR());
                holder.tv_rank.setBackgroundResource(R.drawable.nation_background_charm);
            } else if (area.equals("1")) {
                holder.tv_rank.setText("钓鱼岛" + charmItem.getR());
                holder.tv_rank.setBackgroundResource(R.drawable.local_background_charm);
            } else {
                holder.tv_rank.setText(areaCityName + charmItem.getR());
                holder.tv_rank.setBackgroundResource(R.drawable.local_background_charm);
            }

        }
        return convertView;
    }

    /**
     * Views of one row, looked up once and kept as the row's tag.
     */
    class CommentHolder {
        AvatarView avatarView;
        TextView tv_nickname;
        TextView tv_rank;
        TextView tv_age;
        TextView tv_info;
        ImageView iv_gender;
        ImageView iv_vip;
        ImageView iv_rank;

    }

}
