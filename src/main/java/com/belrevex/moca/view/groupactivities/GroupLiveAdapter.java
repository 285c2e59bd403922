/*
 * Lists the live pictures of a group activity as one row per time group, and each row holds a grid
 * bound to its own GroupLiveImageAdapter. getView turns the group's time string into a day label,
 * a time label or a placeholder icon. Tapping the icon shows a small popup built from
 * window_unkown_time next to it. groupActiveLive, actId, uId and hasPurview are handed to every
 * grid adapter, and onItemClick passes all but hasPurview to ViewImagesChatActivity.
 */
package com.belrevex.moca.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.groupactivity.ActiveLiveViewModel;
import com.belrevex.moca.model.groupactivity.GroupActiveLive;
import com.belrevex.moca.util.StringUtil;
import com.belrevex.moca.view.viewimage.ViewImagesChatActivity;

import java.util.List;

public class GroupLiveAdapter extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context mContext;

    private LayoutInflater inflater;
    private List<ActiveLiveViewModel> livePics;
    /**
     * One holder per adapter instance. It is reassigned on every getView.
     */
    ViewHolder holder;
    /**
     * Starts as an empty instance and is replaced by the constructor argument.
     */
    private GroupActiveLive groupActiveLive = new GroupActiveLive();
    /**
     * Holds only the grid adapter made by the latest getView; each row's grid keeps its own.
     */
    private GroupLiveImageAdapter adapter = null;
    private String actId;
    private String uId;
    /**
     * Passed to every image adapter, which forwards it to the image viewer as has_purview.
     */
    private boolean hasPurview;

    public GroupLiveAdapter(Context mContext,
            List<ActiveLiveViewModel> livePics,
            GroupActiveLive groupActiveLive, String actId, String uId,
            boolean hasPurview) {
        this.mContext = mContext;
        this.livePics = livePics;
        this.groupActiveLive = groupActiveLive;
        this.actId = actId;
        this.uId = uId;
        this.hasPurview = hasPurview;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return livePics.size();
    }

    @Override
    public Object getItem(int position) {
        return livePics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ActiveLiveViewModel liveViewModel = livePics.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.group_live_item, null);
            holder.picGridView = (GridView) convertView
                    .findViewById(R.id.grid_active_pic);
            holder.unkownTimeImageView = (ImageView) convertView
                    .findViewById(R.id.img_unkown_time);
            holder.timeTextView = (TextView) convertView
                    .findViewById(R.id.tv_active_pic_time);
            holder.dayTextView = (TextView) convertView
                    .findViewById(R.id.tv_active_pic_day);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Default label, used when the time is empty or too short to split.
        String time = mContext.getResources().getString(
                R.string.group_active_unkown_time);
        // Empty time: the placeholder icon is shown with the default label and no day.
        if (StringUtil.isEmpty(liveViewModel.getTime())) {
            holder.dayTextView.setVisibility(View.INVISIBLE);
            holder.unkownTimeImageView.setVisibility(View.VISIBLE);
        } else if (StringUtil.containsCjk(liveViewModel.getTime())) {
            holder.dayTextView.setVisibility(View.INVISIBLE);
            holder.unkownTimeImageView.setVisibility(View.INVISIBLE);
            time = liveViewModel.getTime();

        } else {
            // Longer than six characters: the last five are the time, the one before them is
            // skipped and the rest is the day. Example "0312 14:30" (length 10): day =
            // substring(0, 4) = "0312", time = substring(5, 10) = "14:30".
            if (liveViewModel.getTime().length() > 6) {
                holder.dayTextView.setVisibility(View.VISIBLE);
                // GONE frees the icon's space in this branch, while the other branches use
                // INVISIBLE and keep it.
                holder.unkownTimeImageView.setVisibility(View.GONE);
                String timeT = liveViewModel.getTime();
                int len = timeT.length();
                String day = timeT.substring(0, len - 6);
                time = timeT.substring(len - 5, len);
                holder.dayTextView.setText(day);
            } else {
                // Six characters or fewer cannot be split, so the placeholder and the default
                // label are shown.
                holder.dayTextView.setVisibility(View.INVISIBLE);
                holder.unkownTimeImageView.setVisibility(View.VISIBLE);
            }
        }
        holder.timeTextView.setText(time);
        // All rows share this adapter as the click listener, and onClick tells the icon apart by
        // its id.
        holder.unkownTimeImageView.setOnClickListener(this);
        // A new grid adapter on every bind, because a recycled grid must show this row's pictures.
        adapter = new GroupLiveImageAdapter(mContext,
                liveViewModel.getPicList(), groupActiveLive, actId, uId,
                hasPurview);
        holder.picGridView.setAdapter(adapter);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_unkown_time:
            LayoutInflater minflater = LayoutInflater.from(mContext);
            View layout = minflater.inflate(R.layout.window_unkown_time, null);
            // The popup is built and anchored on the tapped icon each time it is clicked.
            ShowTopPopWindow pop = new ShowTopPopWindow(mContext, v);
            pop.showUnderView(v, layout);
            break;
        default:
            break;
        }
    }

    class ViewHolder {
        ImageView unkownTimeImageView;
        TextView timeTextView;
        TextView dayTextView;
        GridView picGridView;
    }

    // PopupWindow微定制
    public class ShowTopPopWindow extends PopupWindow {

        public ShowTopPopWindow(Context context, View targetView) {
            super(context);
            // 设置默认宽,高
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Outside-touchable lets the window receive ACTION_OUTSIDE events, which the
            // interceptor below turns into dismiss.
            this.setTouchable(true);
            this.setFocusable(true);
            this.setOutsideTouchable(true);

            // 单击弹出窗以外处 关闭弹出窗
            this.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        ShowTopPopWindow.this.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        public void showUnderView(View parent, View content) {
            // The background is set each time before the content is shown.
            this.setBackgroundDrawable(parent.getContext().getResources()
                    .getDrawable(R.drawable.tranparent_imag));

            // The content is wrapped in a new FrameLayout so it can be measured before the window
            // is shown.
            FrameLayout mFrameLayout = new FrameLayout(parent.getContext());
            mFrameLayout.addView(content);

            this.setContentView(mFrameLayout);

            int location[] = new int[2];
            parent.getLocationOnScreen(location);

            // Measured with no bounds to get its natural height, which the placement below needs
            // before any layout pass.
            mFrameLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            
            // The window's bottom lines up with the anchor's bottom, and its left edge sits half
            // an anchor width left of the anchor. Example: anchor at (100, 500), 40x40, content
            // 120 tall: top = 500 - 120 + 40 = 420, left = 100 - 40 / 2 = 80.
            int marginTop = location[1] - mFrameLayout.getMeasuredHeight() + parent.getMeasuredHeight();
            int marginLeft = location[0] - parent.getMeasuredWidth() / 2;

            // With NO_GRAVITY the x and y offsets are measured from the top-left corner.
            this.showAtLocation(parent, Gravity.NO_GRAVITY, marginLeft,
                    marginTop);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Opens the viewer over the whole groupActiveLive at position, without the has_purview
        // extra that GroupLiveImageAdapter adds.
        Intent intent = new Intent(mContext, ViewImagesChatActivity.class);
        intent.putExtra("fromFlag", ViewImagesChatActivity.FROM_ACTIVE_ALIVE);
        intent.putExtra("alives", groupActiveLive);
        intent.putExtra("showIndex", position);
        intent.putExtra("act_id", actId);
        intent.putExtra("uid", uId);
        mContext.startActivity(intent);
    }
}
