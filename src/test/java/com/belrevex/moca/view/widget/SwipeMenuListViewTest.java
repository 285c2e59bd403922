/*
 * Checks the swipe menu of the message list: a swipe past half of the delete button opens the row,
 * a shorter one springs back, and a tap goes either to the button or to the row. Setup takes the
 * list from the inflated layout and gives each row a one-item menu. It records menu clicks as
 * "position:index:size" strings and row clicks as positions, then fills five rows whose text
 * matches their position. Tests find a row by its text among the list's current children, drag or
 * tap at that row's vertical middle, and assert on the content's translationX and the two records.
 */
package com.belrevex.moca.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenu;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenuCreator;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenuItem;
import com.belrevex.moca.view.notice.listviewcusview.SwipeMenuListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The message list of the message tab (message_activity), set up as MessageActivity sets it: one
 * 90dp delete button behind each row, a menu click deletes the row at the reported position, a
 * plain tap opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {
    /**
     * Each menu click becomes one string holding all three callback arguments, so a click on row
     * 2's only button gives "2:0:1".
     */
    private final List<String> menuClicks = new ArrayList<String>();
    private final List<Integer> itemClicks = new ArrayList<Integer>();
    private SwipeMenuListView list;
    /**
     * Pixels per dp from the host's display metrics; every distance in the tests is written in dp
     * and multiplied by this.
     */
    private float dp;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Before
    public void messageList() {
        final Activity host = AppRun.host(R.layout.message_activity);
        dp = host.getResources().getDisplayMetrics().density;
        list = (SwipeMenuListView) host.findViewById(R.id.messageListView);
        // Every row gets the same menu with one item, so the menu size in each click record is 1
        // and the only index is 0.
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(host);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // The int cast drops any fraction: at density 1.5 this is 135px, and the open-row
                // check allows 0.5px either side of -90*dp.
                deleteItem.setWidth((int) (90 * dp));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        });
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                menuClicks.add(position + ":" + index + ":" + menu.getMenuItems().size());
                return false;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemClicks.add(position);
            }
        });
        // Five rows, "chat 0" to "chat 4", so a row's number is also its adapter position: "chat
        // 3" sits at position 3.
        List<String> chats = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            chats.add("chat " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, chats));
        AppRun.idle(100);
    }

    /** The row content showing the text. */
    private View row(String text) {
        // Only the list's current children are searched, so a row that is not laid out or is
        // scrolled away gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = find(list.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search that checks the view before its children and returns the first TextView
     * whose text equals the string, or null; contentEquals compares against any CharSequence,
     * styled text included.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private float middleOf(View content) {
        // The text view's parent is treated as the row, and the row's middle is taken in that
        // parent's coordinates: a row from 100 to 196 gives 148.
        View row = (View) content.getParent();
        return (row.getTop() + row.getBottom()) / 2f;
    }

    private void swipeLeft(View content, float byDp) {
        float y = middleOf(content);
        // Starts 20dp inside the right edge and ends byDp further left at the same height, so the
        // travel is exactly byDp: at density 2 with byDp 60, from width-40 to width-160 px.
        AppRun.drag(list, list.getWidth() - 20 * dp, y, list.getWidth() - (20 + byDp) * dp, y, 8, 0);
        AppRun.idle(500);
    }

    @Test
    public void swipePastHalfOpensAndTheButtonReportsTheRow() {
        View chat2 = row("chat 2");
        assertNotNull(chat2);
        // 60dp is more than half of the 90dp button.
        swipeLeft(chat2, 60);
        // The content moves by the button's full width, not by the 60dp that was dragged.
        assertEquals("the row moved aside by the button's width", -90 * dp, chat2.getTranslationX(), 0.5f);

        // width-45dp is the horizontal middle of the 90dp button, which lies along the right edge
        // of the open row.
        AppRun.tap(list, list.getWidth() - 45 * dp, middleOf(chat2));
        AppRun.idle(500);
        assertEquals(List.of("2:0:1"), menuClicks);
        // After the button click the row is back at rest.
        assertEquals(0f, chat2.getTranslationX(), 0.5f);
        assertTrue("the tap went to the button, not the row", itemClicks.isEmpty());
    }

    @Test
    public void shortSwipeLeavesTheRowClosed() {
        View chat1 = row("chat 1");
        // 30dp is a third of the button width, under the half needed to open.
        swipeLeft(chat1, 30);
        assertEquals(0f, chat1.getTranslationX(), 0.5f);
    }

    @Test
    public void tapOnARowOpensItsChat() {
        View chat3 = row("chat 3");
        // The middle of a closed row lies on its content, so this should count as an item click
        // and not a menu click.
        AppRun.tap(list, list.getWidth() / 2f, middleOf(chat3));
        AppRun.idle(500);
        assertEquals(List.of(3), itemClicks);
        assertTrue(menuClicks.isEmpty());
    }
}
