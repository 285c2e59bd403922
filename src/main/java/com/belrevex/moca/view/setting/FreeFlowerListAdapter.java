/*
 * Adapts a list of ShareFlowerTask to rows, drawing position 0 as a large header with image, title
 * and claim button and every later position as a compact row with icon, title, content and claim
 * button. A button whose task has status 1 is greyed and disabled; otherwise it calls
 * ShareHelper.shareNews for its task. The constructor registers a receiver for the TASK_SUCCESS
 * broadcast, which opens TaskSuccessActivity, marks tasks whose id matches WXEntryActivity.NEWS_ID
 * as status 1 and redraws. The owner must call unRegisterBroadReceiver once the adapter is no
 * longer used.
 */
package com.belrevex.moca.view.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.model.ShareFlowerTask;
import com.belrevex.moca.util.ShareHelper;
import com.belrevex.moca.util.imagecache.ImageManager;
import com.belrevex.moca.wxapi.WXEntryActivity;

import java.util.List;

public class FreeFlowerListAdapter extends BaseAdapter {

    private Context context;

    private ShareHelper shareUtil;

    /**
     * Holds the holder bound most recently; getView reassigns it on each call, so it only carries
     * data within one call.
     */
    private HolderView holderView;

    private HeaderView header;

    private List<ShareFlowerTask> items;

    private ShareFlowerTask share;

    /**
     * The header button's listener reads this field at click time, so the click acts on the task
     * from the latest header bind.
     */
    private ShareFlowerTask headerShare;

    private MyBroadCastReceiver broadCastReceiver;

    public FreeFlowerListAdapter(Context context, List<ShareFlowerTask> items) {
        this.context = context;
        this.items = items;
        shareUtil = new ShareHelper(context);

        // 注册广播接收者
        registerBroadReceiver();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 is always drawn as the header, so the first task never appears as a compact
        // row.
        if (position == 0) {
            // 回收的视图可能来自普通列表项，此时重新创建头部视图
            if (convertView == null || !(convertView.getTag() instanceof HeaderView)) {
                header = new HeaderView();
                convertView = LayoutInflater.from(context).inflate(R.layout.free_flower_headerview, null);
                header.shareImageView = (ImageView) convertView.findViewById(R.id.share_imageview);
                header.heardShareButton = (Button) convertView.findViewById(R.id.share_task_button);
                header.titleTextView = (TextView) convertView.findViewById(R.id.title_text);
                // Alpha 120 out of 255 leaves the title's background partly transparent over the
                // image.
                header.titleTextView.getBackground().setAlpha(120);
                header.flowerNumTextView = (TextView) convertView.findViewById(R.id.share_task_flower_num);
                convertView.setTag(header);
            } else {
                header = (HeaderView) convertView.getTag();
            }

            headerShare = items.get(position);
            // Status 1 shows the received label in grey and disables the button; any other status
            // shows 领取 in white and enables it.
            if (headerShare.getStatus() == 1) {
                header.heardShareButton.setText(R.string.task_integral_received);
                header.heardShareButton.setTextColor(context.getResources().getColor(R.color.text_grey_normal));
                header.heardShareButton.setEnabled(false);
            } else {
                header.heardShareButton.setText("领取");
                header.heardShareButton.setTextColor(context.getResources().getColor(R.color.white));
                header.heardShareButton.setEnabled(true);
            }
            header.flowerNumTextView.setText("x" + headerShare.getFlowerNum());
            ImageManager.getInstance().displayImageAt(headerShare.getImageUrl(), header.shareImageView, -1);

            header.titleTextView.setText(headerShare.getTitle());

            // A new listener is set on every bind, replacing the one from the previous bind of
            // this recycled view.
            header.heardShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareUtil.shareNews(headerShare.getLinkUrl(), headerShare.getTitle(), headerShare.getShareIcon(),
                            headerShare.getId());
                }
            });
        } else {
            // Checking the tag type keeps a recycled header view from being reused as a compact
            // row.
            if (null == convertView || !(convertView.getTag() instanceof HolderView)) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(context).inflate(R.layout.free_flower_list_itme, null);
                holderView.imageView = (ImageView) convertView.findViewById(R.id.imgage_view);
                holderView.titleTextView = (TextView) convertView.findViewById(R.id.title_text);
                holderView.contentTextView = (TextView) convertView.findViewById(R.id.content_text);
                holderView.shareButton = (Button) convertView.findViewById(R.id.share_task_button);
                holderView.flowerNumTextView = (TextView) convertView.findViewById(R.id.share_task_flower_num);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            share = items.get(position);

            // 获取分享任务完成状态
            if (share.getStatus() == 1) {
                holderView.shareButton.setText(R.string.task_integral_received);
                holderView.shareButton.setTextColor(context.getResources().getColor(R.color.text_grey_normal));
                holderView.shareButton.setEnabled(false);
            } else {
                holderView.shareButton.setText("领取");
                holderView.shareButton.setTextColor(context.getResources().getColor(R.color.white));
                holderView.shareButton.setEnabled(true);
            }

            holderView.flowerNumTextView.setText("x" + share.getFlowerNum());

            // 获取图像
            Bitmap bitmap = BitmapFactory.decodeByteArray(share.getShareIcon(), 0, share.getShareIcon().length);

            holderView.imageView.setImageBitmap(bitmap);

            holderView.titleTextView.setText(share.getTitle());

            holderView.contentTextView.setText(share.getContent());

            // Targets the same ImageView as the decoded icon, so the loaded image replaces it once
            // ready.
            ImageManager.getInstance().displayImageAt(share.getImageUrl(), holderView.imageView, -1);

            // 按钮分享的是本行的任务
            final ShareFlowerTask rowShare = share;
            holderView.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rowShare != null) {
                        shareUtil.shareNews(rowShare.getLinkUrl(), rowShare.getTitle(), rowShare.getShareIcon(),
                                rowShare.getId());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 注册任务分享成功的广播接收者
     */
    private void registerBroadReceiver() {
        // The action added here must match the one compared in onReceive.
        broadCastReceiver = new MyBroadCastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.belrevex.moca.TASK_SUCCESS");
        // Registered on the constructor's context, so it keeps receiving until
        // unRegisterBroadReceiver is called on that same context.
        context.registerReceiver(broadCastReceiver, myIntentFilter);
    }

    /**
     * broadCastReceiver is set in the constructor, so after construction the check always passes.
     */
    public void unRegisterBroadReceiver() {
        if (broadCastReceiver != null) {
            context.unregisterReceiver(broadCastReceiver);
        }
    }

    /**
     * 任务完成的广播接收者
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.belrevex.moca.TASK_SUCCESS")) { // 分享任务完成
                Intent intent1 = new Intent(context, TaskSuccessActivity.class);
                // Started on the adapter's own context, while the Intent is built with the context
                // passed to onReceive.
                FreeFlowerListAdapter.this.context.startActivity(intent1);

                String id = "";
                // Compares ids ignoring case and marks every match, so duplicate ids are all set
                // to 1; with no match the list data is unchanged before the redraw.
                for (ShareFlowerTask tasks : items) {
                    id = tasks.getId();
                    if (id.equalsIgnoreCase(WXEntryActivity.NEWS_ID)) {
                        tasks.setStatus(1);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Child views of a compact row, stored as the row's tag so getView can tell it apart from a
     * header by instanceof.
     */
    class HolderView {
        private ImageView imageView;

        private Button shareButton;

        private TextView titleTextView;

        private TextView contentTextView;

        private TextView flowerNumTextView;
    }

    /**
     * Child views of the header row, stored as its tag for the same instanceof check.
     */
    class HeaderView {
        private ImageView shareImageView;

        private Button heardShareButton;

        private TextView titleTextView;

        private TextView flowerNumTextView;
    }
}
