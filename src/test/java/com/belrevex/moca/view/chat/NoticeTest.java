/*
 * Checks group notices through the system box of the Messages tab, with the stub store in the
 * server's place. An owner agrees to an application, an invited user refuses, and a notice decided
 * elsewhere is turned down by the server before the box is cleared. Applications are either made
 * through the app's join screen or written straight into the store under its lock. Each test logs
 * in the user who must act, waits for the system box row to show the expected latest notice, opens
 * the notices screen and acts on the row holding the other user's name.
 */
package com.belrevex.moca.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.belrevex.moca.testing.GroupSteps;
import com.belrevex.moca.view.group.GroupProfileActivity;
import com.belrevex.moca.view.group.GroupValidateInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group notices in the Messages tab's system box: agree to an application, refuse an invitation. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    /** The notices screen, opened from the system box row of the user's Messages tab, which shows the latest notice. */
    private static NoticeMessageActivity noticesOf(Store.User user, String latest) throws Exception {
        ChatSteps.loginWithChat(user, "pass");
        MessageActivity messages = ChatSteps.messagesTab(ChatSteps.mainScreen());
        ListView rows = (ListView) messages.findViewById(R.id.messageListView);
        // Both must hold in the same check: the system box row exists and the tab's text includes
        // the latest notice.
        assertTrue(AppRun.texts(messages), AppRun.until(() -> ChatSteps.rowOf(rows, "systemBox") >= 0
                && AppRun.texts(messages).contains(latest), 10000));
        return ChatSteps.open(messages, "systemBox", NoticeMessageActivity.class);
    }

    private static View row(NoticeMessageActivity notices, String text) throws Exception {
        ListView list = (ListView) notices.findViewById(R.id.message_listview);
        // The row found inside the wait is discarded, so it is looked up again once the wait has
        // seen it.
        assertTrue(AppRun.texts(notices), AppRun.until(() -> GroupSteps.row(list, text) != null, 10000));
        return GroupSteps.row(list, text);
    }

    @Test
    public void ownerAgreesToAnApplication() throws Exception {
        Store.User olga = GroupSteps.user("Olga32");
        Store.Group g = GroupSteps.group(olga, "Book Club", 0);
        // Pete is logged in here and applies through the app, so the application reaches the store
        // by the app's own request.
        Store.User pete = GroupSteps.loggedIn("Pete32");
        GroupProfileActivity page = GroupSteps.groupPage(g, null);
        page.findViewById(R.id.rbt_group_join).performClick();
        GroupValidateInfoActivity ask = GroupSteps.open(page, GroupValidateInfoActivity.class);
        ((EditText) ask.findViewById(R.id.validate_info_editText)).setText("I read a lot");
        ask.onSend(null);
        // Waits up to 10 s for the validate screen to finish before logging Pete out.
        assertTrue(AppRun.until(ask::isFinishing, 10000));
        AppRun.users().logout();

        NoticeMessageActivity notices = noticesOf(olga, "Pete32申请加入群组Book Club");
        View row = row(notices, "Pete32");
        // The application's message must show on the notices screen.
        assertTrue(AppRun.texts(notices), AppRun.texts(notices).contains("I read a lot"));
        row.findViewById(R.id.agree_button).performClick();
        // Integer.valueOf(0).equals tolerates a null entry while Pete is not yet a member, and is
        // true once his role in the group's member map is 0.
        assertTrue(AppRun.until(() -> Integer.valueOf(0).equals(g.members.get(pete.uid)), 10000));
        // The row's status must then change to the expected agreed text.
        assertTrue(AppRun.until(() -> AppRun.texts(notices).contains("已同意"), 5000));
    }

    @Test
    public void invitedUserRefuses() throws Exception {
        Store.User owner = GroupSteps.user("Owner32");
        Store.Group g = GroupSteps.group(owner, "Chess Night", 0);
        Store.User ivy = GroupSteps.user("Ivy32");
        synchronized (AppRun.backend().store()) {
            // Written straight into the store with the owner's uid as the third argument, where
            // the later test passes null.
            AppRun.backend().store().application(g, ivy.uid, owner.uid, "");
        }

        NoticeMessageActivity notices = noticesOf(ivy, "Owner32邀请你加入群组Chess Night");
        row(notices, "Owner32").findViewById(R.id.refuse_button).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(notices).contains("已拒绝"), 10000));
        // Refusing leaves Ivy's role at 3, the same value the next test expects after the server
        // turns the tap down.
        assertEquals(3, GroupSteps.roleOf(g, ivy));
    }

    /** A notice decided meanwhile by another manager: the server refuses, the row keeps its buttons; clearing empties the box. */
    @Test
    public void decidedMeanwhileThenCleared() throws Exception {
        Store.User kim = GroupSteps.user("Kim32");
        Store.Group g = GroupSteps.group(kim, "Film Club", 0);
        Store.User pat = GroupSteps.user("Pat32");
        Store store = AppRun.backend().store();
        Store.GroupApplication a;
        synchronized (store) {
            // Keeps the application so its status can be changed after the row is shown.
            a = store.application(g, pat.uid, null, "films please");
        }
        NoticeMessageActivity notices = noticesOf(kim, "Pat32申请加入群组Film Club");
        View row = row(notices, "Pat32");
        synchronized (store) {
            // Changing the status after the screen has loaded makes the store's state differ from
            // what the row shows.
            a.status = 2;
        }
        // Records the toast count so the server's refusal shows as a new toast.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        row.findViewById(R.id.agree_button).performClick();
        assertTrue(AppRun.until(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts, 10000));
        AppRun.settle(300);
        // The row is looked up again after settling; its refuse button still shows, and Pat's role
        // stays 3.
        assertEquals(View.VISIBLE, row(notices, "Pat32").findViewById(R.id.refuse_button).getVisibility());
        assertEquals(3, GroupSteps.roleOf(g, pat));

        // The title bar's right button clears the box.
        notices.findViewById(R.id.title_bar_rightTextview).performClick();
        ListView list = (ListView) notices.findViewById(R.id.message_listview);
        // Cleared means the store recorded a clear time for Kim and the list holds only its header
        // and footer views, with no notice rows.
        assertTrue(AppRun.until(() -> store.noticesClearedAt.containsKey(kim.uid)
                && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000));
    }
}
