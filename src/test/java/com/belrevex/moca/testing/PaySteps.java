package com.belrevex.moca.testing;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.notice.FlowerTaskNoticeActivity;
import com.belrevex.moca.view.setting.BuyFlowersActivity;
import com.belrevex.moca.view.setting.FreeFlowerListActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Assert;

import java.util.List;

/** Steps of buying flowers or VIP and of the free-flower tasks, shared by their tests. */
public final class PaySteps {
    private PaySteps() {
    }

    /** Launcher, main screen, Me tab of a logged-in user. */
    public static SettingsActivity meTab(MainActivity main) throws Exception {
        AppRun.meTab(main);
        Activity tab = main.getCurrentActivity();
        Assert.assertTrue("Me tab shows " + tab, tab instanceof SettingsActivity);
        return (SettingsActivity) tab;
    }

    /** The flower balance the Me tab shows ("鲜花N"). */
    public static String flowersShown(SettingsActivity me) {
        return ((TextView) me.findViewById(R.id.setting_flower)).getText().toString();
    }

    /** The test's own call: the user pays the next WeChat payment (else WeChat answers cancelled). */
    public static void payInWeChat() {
        WXAPIFactory.setPaidForTest(true);
    }

    /** Taps the pack in this row of the buy screen; returns the flowers it shows ("20朵" gives 20). */
    public static int tapPack(BuyFlowersActivity buy, int row) throws Exception {
        ListView list = (ListView) buy.findViewById(R.id.listview);
        AppRun.until("the packs", () -> list.getChildCount() > row, 5000);
        View item = list.getChildAt(row);
        String count = ((TextView) item.findViewById(R.id.text_flower_number)).getText().toString();
        AppRun.idle(com.belrevex.moca.util.ClickFilter.MIN_INTERVAL + 10);
        item.findViewById(R.id.layout_parent).performClick();
        return Integer.parseInt(count.replaceAll("[^0-9]", ""));
    }

    /** The payment requests the app handed to WeChat so far. */
    public static int payRequests() {
        int n = 0;
        List<BaseReq> sent = WXAPIFactory.getSentRequests();
        for (BaseReq r : sent) {
            n += r instanceof PayReq ? 1 : 0;
        }
        return n;
    }

    /** The main screen's free-flower notice ("你有N朵鲜花未领", checked) to the task list. */
    public static FreeFlowerListActivity taskList(MainActivity main, int waiting) throws Exception {
        FlowerTaskNoticeActivity notice = RelationSteps.open(main, FlowerTaskNoticeActivity.class);
        Assert.assertTrue(AppRun.texts(notice), AppRun.texts(notice).contains("你有" + waiting + "朵鲜花未领"));
        RelationSteps.tapText(notice, "去领取");
        return RelationSteps.open(notice, FreeFlowerListActivity.class);
    }

    /** Backend state: a share task of the free-flower list, with its thumbnail served. */
    public static Store.NewsTask newsTask(String title, int flowers) throws Exception {
        com.belrevex.moca.stubserver.BackendServer b = AppRun.backend();
        Store s = b.store();
        synchronized (s) {
            Store.NewsTask t = new Store.NewsTask();
            t.newsId = "n" + (s.newsTasks.size() + 1);
            t.title = title;
            t.link = b.baseUrl() + "faq/faq-mobile1.html";
            t.icon = b.baseUrl() + "news/" + t.newsId + ".png";
            t.flowers = flowers;
            s.newsTasks.add(t);
            b.putFile("news/" + t.newsId + ".png", "image/png", png());
            return t;
        }
    }

    /** Backend state: the daily login task's flowers (0: none). */
    public static void loginTask(int flowers) throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            s.loginTaskFlowers = flowers;
        }
    }

    /** Backend state without free-flower tasks (as the other areas' tests expect). */
    public static void noTasks() throws Exception {
        Store s = AppRun.backend().store();
        synchronized (s) {
            s.loginTaskFlowers = 0;
            s.newsTasks.clear();
        }
    }

    private static byte[] png() {
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
