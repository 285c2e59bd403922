/*
 * Tests the post-detail screen reached from the friend-circle timeline against the shared stub
 * backend: comments, replies, praises, deleting a comment or one's own post, reports, the praise
 * grid and list, a refused comment, a flower gift and older-comment paging. Most tests build a
 * friend's post with six comments by a third user through friendsPost and open it through open.
 * Each test checks both what the screen shows and what the backend store then holds. The test
 * changes the store only inside synchronized blocks on the store, because the server reads and
 * writes it from its own threads.
 */
package com.belrevex.moca.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.belrevex.moca.R;
import com.belrevex.moca.model.friendRing.TLPraise;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.view.chat.ChattingReportActivity;
import com.belrevex.moca.view.find.FrindRingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A post opened from the friend-circle timeline ("查看全部N条评论>>"). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class DynamicDetailTest {
    /**
     * The stub backend is fetched once per class, and the tests read and change its store
     * directly.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /** Me following the friend, whose post has six comments by a third user; opened. */
    private static DynamicDetailActivity open(Store.User me, Store.Post post) throws Exception {
        // The link text is built from post.comments.size(), so this must run after the comments
        // exist. It returns only once the detail shows post.content.
        FrindRingActivity ringScreen = MomentSteps.ring();
        View more = MomentSteps.withText(ringScreen, "查看全部" + post.comments.size() + "条评论>>");
        DynamicDetailActivity detail = MomentSteps.follow(ringScreen, MomentSteps.clickable(more), DynamicDetailActivity.class);
        AppRun.until(() -> AppRun.texts(detail).contains(post.content), 10000);
        return detail;
    }

    private static Store.Post friendsPost(Store.User me, Store.User friend, Store.User third) throws Exception {
        // Following first makes the friend's post appear on my timeline. The comments then go in
        // as uid/text pairs, giving six comments t1 to t6 by the third user.
        backend.store().follow(me.uid, friend.uid);
        return MomentSteps.post(friend, "friend text", third.uid, "t1", third.uid, "t2", third.uid, "t3",
                third.uid, "t4", third.uid, "t5", third.uid, "t6");
    }

    @Test
    public void commentReplyAndPraise() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User third = AppRun.newUser("Third", "x");
        Store.User me = MomentSteps.loggedIn("Detailer");
        Store.Post post = friendsPost(me, friend, third);
        // The edit is made under the store's lock, since the backend serves requests from other
        // threads.
        synchronized (backend.store()) {
            post.comments.get(0).content = "Third回复Friendly: t1"; // a reply that comes back with no addressee
        }
        DynamicDetailActivity detail = open(me, post);
        assertTrue(AppRun.texts(detail), AppRun.texts(detail).contains("t1"));

        MomentSteps.send(detail, "my comment");
        // MomentSteps.comments renders each comment as sender>addressee:text. A plain comment is
        // addressed to the post's author and lands at index 6, after the six seeded ones.
        assertEquals(me.uid + ">" + friend.uid + ":Detailer: my comment", MomentSteps.comments(post).get(6));
        assertTrue(AppRun.texts(detail).contains("my comment"));

        // Tapping t3's row (index 2) turns the next send into a reply. The reply is addressed to
        // the third user, gets the "Detailer回复Third" prefix, and its cid points at comment 2's id.
        MomentSteps.tapRow(detail, "t3");
        MomentSteps.send(detail, "my reply");
        assertEquals(me.uid + ">" + third.uid + ":Detailer回复Third: my reply", MomentSteps.comments(post).get(7));
        assertEquals(post.comments.get(2).id, post.comments.get(7).cid);

        // The comment button opens a popup whose praise button inWindows finds. The praise reaches
        // the store asynchronously, hence the wait.
        detail.findViewById(R.id.commentButton).performClick();
        MomentSteps.inWindows(R.id.praiseImageButton).performClick();
        AppRun.until(() -> post.praises.containsKey(me.uid), 5000);
        assertTrue(post.praises.containsKey(me.uid));
    }

    /** My own comment is offered for deletion and goes; a report reaches the backend. */
    @Test
    public void deleteOwnCommentAndReport() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User third = AppRun.newUser("Third", "x");
        Store.User me = MomentSteps.loggedIn("Deleter");
        Store.Post post = friendsPost(me, friend, third);
        DynamicDetailActivity detail = open(me, post);
        MomentSteps.send(detail, "regret this");
        // The sent comment makes seven in the store, and deleting it must bring the count back to
        // six.
        assertEquals(7, post.comments.size());

        MomentSteps.tapRow(detail, "regret this");
        MomentSteps.inWindows(R.id.deleteButton).performClick();
        AppRun.until(() -> post.comments.size() == 6, 5000);
        assertFalse(MomentSteps.comments(post).toString(), MomentSteps.comments(post).toString().contains("regret"));

        // tv_right starts the report screen for a result. The test runs that screen itself, picks
        // a category and hands the result code back to the detail, as the system would.
        detail.findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ChattingReportActivity.class.getName(), asked.intent.getComponent().getClassName());
        ChattingReportActivity report = AppRun.start(ChattingReportActivity.class, asked.intent);
        report.onPornographicClick(null);
        shadowOf(detail).receiveResult(asked.intent, shadowOf(report).getResultCode(), new Intent());
        // the app has handled the answer: "举报成功" and the post closes
        AppRun.until("the report answered", detail::isFinishing, 5000);
        // The report just filed is the last one in the store's list, and it names the post's
        // author as to_uid.
        assertEquals(friend.uid, backend.store().reports.get(backend.store().reports.size() - 1).get("to_uid"));
    }

    /** A praiser's cell that the grid hands on to another place opens that place's praiser. */
    @Test
    public void aReusedPraiseCellOpensItsOwnPraiser() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User third = AppRun.newUser("Third", "x");
        Store.User me = MomentSteps.loggedIn("Reuser");
        Store.Post post = friendsPost(me, friend, third);
        FrindRingActivity ringScreen = MomentSteps.ring();
        View more = MomentSteps.withText(ringScreen, "查看全部6条评论>>");
        // The two praises get timestamps one millisecond apart. They are added after the timeline
        // has loaded and before the detail opens, so the detail fetches both.
        synchronized (backend.store()) {
            post.praises.put(friend.uid, System.currentTimeMillis());
            post.praises.put(third.uid, System.currentTimeMillis() + 1);
        }
        DynamicDetailActivity detail = MomentSteps.follow(ringScreen, MomentSteps.clickable(more), DynamicDetailActivity.class);
        GridView grid = (GridView) detail.findViewById(R.id.praiseGridView);
        AppRun.until("the praisers", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000);
        ListAdapter cells = grid.getAdapter();
        // Passing position 0's view as convertView for position 1 acts out the grid recycling a
        // cell. The avatar click must then open the second praiser, not the first.
        View cell = cells.getView(1, cells.getView(0, null, grid), grid);
        cell.findViewById(R.id.avatarImageView).performClick();
        String second = ((TLPraise) cells.getItem(1)).getUid();
        assertFalse(second.equals(((TLPraise) cells.getItem(0)).getUid()));
        // The o_uid extra on the next started intent is the praiser whose page opens.
        assertEquals(second, AppRun.nextStarted(detail, 5000).getStringExtra("o_uid"));
    }

    /** Past nine praises the timeline shows the count, which opens the list of who praised. */
    @Test
    public void praiseCountOpensWhoPraised() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User me = MomentSteps.loggedIn("Counter");
        backend.store().follow(me.uid, friend.uid);
        Store.Post post = MomentSteps.post(friend, "much liked");
        // Each of the ten fans gets a later timestamp than the one before, so Fan10 is the latest
        // praise.
        for (int i = 1; i <= 10; i++) {
            Store.User fan = AppRun.newUser("Fan" + i, "x");
            synchronized (backend.store()) {
                post.praises.put(fan.uid, System.currentTimeMillis() + i);
            }
        }
        FrindRingActivity ringScreen = MomentSteps.ring();
        AppRun.until(() -> AppRun.texts(ringScreen).contains("much liked"), 10000);
        PraiseListActivity praised = MomentSteps.follow(ringScreen,
                MomentSteps.withText(ringScreen, "10"), PraiseListActivity.class);
        AppRun.until(() -> AppRun.texts(praised).contains("Fan10"), 10000);
        String shown = AppRun.texts(praised);
        // The newline after Fan1 keeps the check from matching the prefix of Fan10.
        assertTrue(shown, shown.contains("Fan1\n") && shown.contains("Fan10"));
        // The latest praiser, Fan10, must be listed above the earliest, Fan1.
        assertTrue(shown, shown.indexOf("Fan10") < shown.indexOf("Fan1\n"));
    }

    /** Once the author has blacklisted me the backend refuses my comment, and no row appears. */
    @Test
    public void aRefusedCommentLeavesNoRow() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User third = AppRun.newUser("Third", "x");
        Store.User me = MomentSteps.loggedIn("Blocked");
        Store.Post post = friendsPost(me, friend, third);
        DynamicDetailActivity detail = open(me, post);
        // The block comes after the detail has opened, so only the comment request meets it.
        synchronized (backend.store()) {
            backend.store().block(friend.uid, me.uid);
        }
        // Counting the request log before sending limits the wait to requests made by this send.
        int before = backend.requestLog().size();
        MomentSteps.send(detail, "let me in");
        AppRun.until(() -> backend.requestLog().subList(before, backend.requestLog().size()).contains("moca/moment/addcomment"), 5000);
        AppRun.until("the refusal handled", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 15000);
        // Even after the app has dealt with the refusal, the store still holds six comments and no
        // row for the text is drawn.
        assertEquals(6, post.comments.size());
        assertFalse(AppRun.texts(detail), AppRun.texts(detail).contains("let me in"));
    }

    /** A flower from the popup reloads the post: its row shows, and then the row I delete is the one that goes. */
    @Test
    public void afterAFlowerTheTappedCommentIsDeleted() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User me = MomentSteps.loggedIn("Gardener");
        com.belrevex.moca.testing.FlowerSteps.owns(me, 3);
        backend.store().follow(me.uid, friend.uid);
        // My comment "regret this" is the second of six. After the flower, that exact row must be
        // deleted, while f1 and f3 on either side stay.
        Store.Post post = MomentSteps.post(friend, "my roses", friend.uid, "f1", me.uid, "regret this",
                friend.uid, "f3", friend.uid, "f4", friend.uid, "f5", friend.uid, "f6");
        DynamicDetailActivity detail = open(me, post);
        detail.findViewById(R.id.commentButton).performClick();
        MomentSteps.inWindows(R.id.flowerImageButton).performClick();
        // Waiting for the flower row makes sure the post has reloaded before the row is tapped.
        AppRun.until("the flower row", () -> AppRun.texts(detail).contains("送给 Friendly 1朵花"), 10000);

        MomentSteps.tapRow(detail, "regret this");
        MomentSteps.inWindows(R.id.deleteButton).performClick();
        AppRun.until("the row gone", () -> !AppRun.texts(detail).contains("regret this"), 10000);
        assertEquals(6, post.comments.size());
        assertFalse(MomentSteps.comments(post).toString(), MomentSteps.comments(post).toString().contains("regret"));
        assertTrue(AppRun.texts(detail).contains("f1") && AppRun.texts(detail).contains("f3"));
    }

    /** My own post offers delete instead of praise; deleting removes it from the backend. */
    @Test
    public void ownPostIsDeleted() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User me = MomentSteps.loggedIn("Owner");
        // My own post gets six comments, so the timeline shows the "查看全部6条评论>>" link that open
        // clicks.
        Store.Post post = MomentSteps.post(me, "my mistake", friend.uid, "f1", friend.uid, "f2", friend.uid, "f3",
                friend.uid, "f4", friend.uid, "f5", friend.uid, "f6");
        DynamicDetailActivity detail = open(me, post);
        detail.findViewById(R.id.commentButton).performClick();
        View delete = MomentSteps.inWindows(R.id.deleteImageButton);
        assertTrue(delete.isShown());
        assertFalse(MomentSteps.inWindows(R.id.praiseImageButton).isShown());
        delete.performClick();
        // The wait ends once the backend's record of the post is marked deleted.
        AppRun.until(() -> post.deleted, 5000);
        assertTrue(post.deleted);
    }

    /** Past a page of comments the detail offers older ones, fetched page by page. */
    @Test
    public void olderCommentsLoadOnRequest() throws Exception {
        Store.User friend = AppRun.newUser("Friendly", "x");
        Store.User third = AppRun.newUser("Third", "x");
        Store.User me = MomentSteps.loggedIn("Reader");
        backend.store().follow(me.uid, friend.uid);
        // Twelve comments fill 24 uid/text slots, with texts olda to oldl in order.
        String[] twelve = new String[24];
        for (int i = 0; i < 12; i++) {
            twelve[2 * i] = third.uid;
            twelve[2 * i + 1] = "old" + (char) ('a' + i);
        }
        Store.Post post = MomentSteps.post(friend, "long thread", twelve);
        DynamicDetailActivity detail = open(me, post);
        String first = AppRun.texts(detail);
        // The first page holds the ten latest comments, oldc to oldl, so olda and oldb are left
        // out.
        assertTrue(first, first.contains("oldc") && first.contains("oldl"));
        assertFalse(first, first.contains("olda") || first.contains("oldb"));

        // The add-comment image fetches the next, older page, which brings in olda and oldb.
        detail.findViewById(R.id.imageView_Add_Comment).performClick();
        AppRun.until(() -> AppRun.texts(detail).contains("olda"), 5000);
        assertTrue(AppRun.texts(detail).contains("oldb"));
    }
}
