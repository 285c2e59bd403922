/*
 * Shows a list of flower bundles with their prices and bonuses, and starts a payment for the
 * bundle whose row is tapped. getData builds flowerList from the static tier arrays, chosen by
 * MainApplication.isNewPrice and MainApplication.isMmChannel. bindData then hands that list to
 * FlowerAdapter, which builds one GiftItem order per row through getOrder; a tap creates the
 * shared PayManager on first use and pays that order. initView picks the free-flower entry icon by
 * comparing the stored news_id JSON array with the current user's, and onFreeFlower saves the
 * current array so the marker clears. onResume syncs the flower count on the app executor.
 */
package com.belrevex.moca.view.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.R;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.pay.PayManager;
import com.belrevex.moca.mediator.FlowerTaskService;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.bankcard.GiftItem;
import com.belrevex.moca.model.bankcard.PlayerStats;
import com.belrevex.moca.view.base.RunwayAbstractActivity;
import com.belrevex.moca.view.umeng.ConversationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BuyFlowersActivity extends RunwayAbstractActivity {
    public static final String TAG = "BuyFlowersActivity";
    /**
     * Static and reassigned by getOrder on every call before it is read: 0.3 with new pricing,
     * otherwise 3.
     */
    private static float FLOWER_FEE = 0.3f;
    private Context context = this;

    private String[] infos = {"每充值10元\n赠送1个月VIP", "可查看\n视频认证", "获取VIP\n有专属标识"};
    private int[] drawables = {R.drawable.vip_recharge_icon, R.drawable.vip_checkvideo_icon, R.drawable.vip_mark_icon};

    /**
     * Each new-price tier holds ten times the flowers of the matching old tier, for example 37
     * becomes 370; both tables have six entries, matching the six-entry tables in the non-MM
     * branch of getData.
     */
    private static final int[] flowerNum_new = {20, 100, 370, 760, 1360, 2560};
    private static final int[] flowerNum = {2, 10, 37, 76, 136, 256};
    /**
     * The MM tables have five entries, so the MM branch of getData walks five tiers and uses the
     * first five bundle images.
     */
    private static final int[] mm_flowerNum_new = {1, 10, 20, 50, 100};
    private static final int[] mm_flowerNum = {1, 2, 2, 5, 10};
    private List<PlayerStats> flowerList;

    private FlowerAdapter adapter;
    private FlowerTaskService transactionMediator;
    private PayManager payManager;
    private ListView listview;
    private TextView contactUs;
    private ImageView newImageView;

    @Override
    public int getTitleStyle() {
        titleManager.setTitle(2, "购买", 0);
        return 1;
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initMediator() {
        transactionMediator = (FlowerTaskService) mediatorManager.getMediator("TransactionMediator");
    }

    @Override
    protected void initView() {
        mView = (ViewGroup) View.inflate(this, R.layout.buy_gift_activity, null);
        newImageView = (ImageView) findViewById(R.id.item_image);
        listview = (ListView) findViewById(R.id.listview);

        // The stored value is the current user's news_id from the last tap on the free-flower
        // entry; an empty result means the entry was never opened.
        String news_idString = PreferenceStore.getString(userMediator.getUserId(), "news_id", "");
        String new_idpresentString = userMediator.getCurrentUser().getNews_id();

        // With no stored value the "new" icon always shows; with a stored value but no current
        // news_id the plain arrow shows; only when both exist does isShowNews decide.
        if (null != news_idString && !news_idString.equals("")) {
            if (null != new_idpresentString && !new_idpresentString.equals("")) {
                boolean result = isShowNews(news_idString, new_idpresentString);
                if (result) {
                    newImageView.setImageResource(R.drawable.icon_free_flower_new);

                } else {
                    newImageView.setImageResource(R.drawable.sel_setting_arrow);

                }
            } else {
                newImageView.setImageResource(R.drawable.sel_setting_arrow);
            }
        } else {
            newImageView.setImageResource(R.drawable.icon_free_flower_new);
        }
    }

    public void onFreeFlower(View view) {
        // 记住 news_id

        PreferenceStore.putString(userMediator.getCurrentUser().getUid(), "news_id", userMediator.getCurrentUser().getNews_id());
        // Broadcasts the message-notice action before opening the free-flower list.
        sendBroadcast(new Intent(UserMediator.messageNoticeAction));
        Intent intent = new Intent(BuyFlowersActivity.this, FreeFlowerListActivity.class);
        startActivity(intent);
    }

    /**
     * Both strings are parsed as JSON arrays; the result is true when the current array is longer
     * than the stored one or differs at any index. Example: stored ["a","b"] and current ["a","c"]
     * gives true, while stored ["a","b"] and current ["a"] gives false. If either string fails to
     * parse, or the current array is empty, the result is false.
     */
    private boolean isShowNews(String preference, String last) {
        boolean result = false;
        String[] prefArray = getNewsIds(preference);
        String[] last_idpresentArray = getNewsIds(last);
        if (null != prefArray && null != last_idpresentArray && last_idpresentArray.length > 0) {
            if (last_idpresentArray.length > prefArray.length) {
                result = true;
            } else {
                // 说明有新的活动 需要小红点提示
                for (int k = 0; k < last_idpresentArray.length; k++) {
                    if (!prefArray[k].equals(last_idpresentArray[k])) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the elements as strings using optString, or null when the text is not a JSON array,
     * after printing the parse error.
     */
    private String[] getNewsIds(String oldids_str) {
        String[] value = null;
        try {
            JSONArray array = new JSONArray(oldids_str);
            if (null != array) {
                value = new String[array.length()];
                for (int m = 0; m < array.length(); m++) {
                    value[m] = array.optString(m);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;

    }

    @Override
    protected void initData() {
        getData();
        bindData();
    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sync runs only for a logged-in user and off the main thread, because updateFlower is
        // a blocking mediator call.
        if (userMediator.getCurrentUser() != null) {
            MainApplication.getExecutor().submit(new UpdateFlowerTask());
        }
    }

    /**
     * 同步后台的花朵数量
     */
    private class UpdateFlowerTask implements Runnable {

        @Override
        public void run() {
            try {
                // A failed sync is printed and ignored, so the screen keeps whatever count it
                // already had.
                userMediator.updateFlower();
            } catch (MCException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取花朵价格及赠送信息
     */
    private void getData() {

        // Each PlayerStats row stores the image resource id in level, the flower count in count,
        // the bonus amount in rank (0 means no bonus text), and the price in yuan in ratio.
        flowerList = new ArrayList<PlayerStats>();

        int[] drawable = {R.drawable.gift_flower001, R.drawable.gift_flower010, R.drawable.gift_flower037,
                R.drawable.gift_flower076, R.drawable.gift_flower136, R.drawable.gift_flower256,};
        // 初始化花朵等级
        int[] flowerNums = MainApplication.isNewPrice ? flowerNum_new : flowerNum;
        // 初始化花朵等级
        if (MainApplication.isMmChannel()) {
            // An MM channel overrides the regular tier table, so isNewPrice still chooses between
            // the two MM tables.
            flowerNums = MainApplication.isNewPrice ? mm_flowerNum_new : mm_flowerNum;

        }
        if (MainApplication.isMmChannel()) {
            int[] present = new int[]{0, 0, 0, 0, 0};
            // MM prices are fractional, and the smallest, 0.3, is shown with its decimal by
            // getView.
            float[] ratio = {0.3f, 3f, 6f, 15f, 30f};
            for (int i = 0; i < flowerNums.length; i++) {
                PlayerStats flowerStats = new PlayerStats();
                flowerStats.setLevel(drawable[i]);
                flowerStats.setCount(flowerNums[i]);
                flowerStats.setRank(present[i]);
                flowerStats.setRatio(ratio[i]);
                flowerList.add(flowerStats);
            }
        } else {
            // Non-MM rows pair count, bonus and price by index; for example, with new pricing the
            // third row is 370 flowers, a 13 bonus and a price of 98.
            int[] present = new int[]{0, 0, 13, 30, 60, 120};
            int[] ratio = {6, 30, 98, 198, 348, 648};
            for (int i = 0; i < flowerNums.length; i++) {
                PlayerStats flowerStats = new PlayerStats();
                flowerStats.setLevel(drawable[i]);
                flowerStats.setCount(flowerNums[i]);
                flowerStats.setRank(present[i]);
                flowerStats.setRatio(ratio[i]);
                flowerList.add(flowerStats);
            }
        }


    }

    private void bindData() {
        // The contact link opens the in-app conversation screen.
        contactUs = (TextView) findViewById(R.id.contact_us);
        contactUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ConversationActivity.class);
                startActivity(intent);
            }
        });
        List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        // Pairs each info text with the icon at the same index, so infos and drawables must keep
        // the same length.
        for (int i = 0; i < infos.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", drawables[i]);
            map.put("ItemText", infos[i]);
            items.add(map);
        }
        new SimpleAdapter(this, items, R.layout.panel_gridview_vip_info, new String[]{"ItemImage", "ItemText"}, new int[]{R.id.image, R.id.text});
        // flowerList must already be filled by getData, and listview must already be found by
        // initView, before this runs.
        adapter = new FlowerAdapter(context, flowerList);
        listview.setAdapter(adapter);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * Rows come straight from the shared flowerList, so the item id is simply the position.
     */
    class FlowerAdapter extends BaseAdapter {
        private Context context;

        private List<PlayerStats> flowerList;

        private LayoutInflater inflater;

        class ViewHolder {
            ImageView iconFlowerView;
            TextView flowerNumView;
            TextView presentView;
            Button buyView;
            RelativeLayout parentLayout;
        }

        @Override
        public int getCount() {
            return flowerList.size();
        }

        public FlowerAdapter(Context context, List<PlayerStats> flowerList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.flowerList = flowerList;
        }

        @Override
        public Object getItem(int position) {
            return flowerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the ViewHolder stored in its tag instead of looking its views
            // up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.buy_gift_item, null);
                holder = new ViewHolder();
                holder.iconFlowerView = (ImageView) convertView.findViewById(R.id.img_flower);
                holder.flowerNumView = (TextView) convertView.findViewById(R.id.text_flower_number);
                holder.presentView = (TextView) convertView.findViewById(R.id.text_present);
                holder.buyView = (Button) convertView.findViewById(R.id.button_buy);
                holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_parent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PlayerStats flowerStats = flowerList.get(position);
            holder.iconFlowerView.setImageResource(flowerStats.getLevel());
            holder.flowerNumView.setText(flowerStats.getCount() + context.getString(R.string.exchange_flower_unit));
            // Nonzero rank shows a bonus: a fixed monthly label on MM, otherwise the bonus amount
            // with its unit strings.
            if (flowerStats.getRank() != 0) {
                if (MainApplication.isMmChannel()) {
                    holder.presentView.setText("(包月)");
                } else {
                    holder.presentView.setText(context.getString(R.string.exchange_flower_present) + flowerStats.getRank()
                            + context.getString(R.string.exchange_money_unit));
                }
            } else {
                holder.presentView.setText("");
            }
            // Prices above 1 are cut to whole numbers (98.0 shows as "98"), while smaller ones
            // keep their decimal ("0.3").
            String value = flowerStats.getRatio() > 1 ? String.valueOf(Float.valueOf(flowerStats.getRatio()).intValue())
                    : String.valueOf(flowerStats.getRatio());
            holder.buyView.setText("¥ " + value);
            // The order is built each time the row is bound and captured by the listener, so it
            // needs a logged-in current user at bind time.
            final GiftItem giftOrder = getOrder(userMediator.getCurrentUser().getUid(), flowerStats.getCount(), flowerStats.getRatio());
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // One PayManager is created on the first tap and reused for every later tap on
                    // any row.
                    if (null == payManager) {
                        BuyFlowersActivity.this.payManager = new PayManager(context, BuyFlowersActivity.this.transactionMediator,
                                BuyFlowersActivity.this.userMediator);
                    }
                    BuyFlowersActivity.this.payManager.pay(giftOrder);
                }
            });
            return convertView;
        }

        private GiftItem getOrder(String uid, int count, float price) {
            GiftItem giftOrder = new GiftItem();
            giftOrder.setUid(uid);
            giftOrder.setNum(count);
            // Each order is for a stock of one bundle, with the bundle size carried in num.
            giftOrder.setStock(1);
            if (MainApplication.isNewPrice) {
                FLOWER_FEE = 0.3f;
            } else {
                FLOWER_FEE = 3f;
            }
            // The fee is sent times 100, giving 30 with new pricing or 300 otherwise.
            giftOrder.setLevel((int) (FLOWER_FEE * 100));
            // The price is also sent times 100, for example 98 becomes 9800.0.
            giftOrder.setWeight(price * 100);
            return giftOrder;
        }
    }
}
