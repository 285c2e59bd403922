/*
 * Opens the date-picker dialog activity and tests its wheel1 WheelView. The wheel keeps the
 * adapter and the selection listener the screen set; setup wraps that listener so each selected
 * position is recorded and then passed on to the screen's listener. One test selects by index and
 * one by dragging. Both check the selected position, that exactly one selection was reported, and
 * that the middle view shows the adapter's text for that position.
 */
package com.belrevex.moca.view.widget;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrevex.moca.R;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.groupactivities.DateWheelViewDialog;
import com.belrevex.moca.view.wheelview.TosAdapterView;
import com.belrevex.moca.view.wheelview.WheelView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The day wheel of the activity date picker (DateWheelViewDialog, wheel_activity_date): the
 * screen's own adapter of 14 days and its own selection listener, which reads the picked row's
 * tag as its child index.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {
    /**
     * Positions handed to onItemSelected, in order; each test expects exactly one.
     */
    private final List<Integer> picked = new ArrayList<Integer>();
    private WheelView days;
    private float dp;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Before
    public void datePicker() {
        AppRun.touchMode();
        DateWheelViewDialog dialog = AppRun.start(DateWheelViewDialog.class, new Intent());
        AppRun.idle(500);
        dp = dialog.getResources().getDisplayMetrics().density;
        days = (WheelView) dialog.findViewById(R.id.wheel1);
        // Whatever listener the screen set during start is kept, so the wrapper below still
        // forwards every callback to the screen.
        final TosAdapterView.OnItemSelectedListener screens = days.getOnItemSelectedListener();
        days.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
                picked.add(position);
                screens.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(TosAdapterView<?> parent) {
                screens.onNothingSelected(parent);
            }
        });
    }

    private String middleText() {
        // The wheel's selected view is expected to be a TextView itself.
        return ((TextView) days.getSelectedView()).getText().toString();
    }

    private String dayText(int position) {
        // A fresh view from the adapter (no view to reuse) gives the text expected at that
        // position, independent of what the wheel currently shows.
        return ((TextView) days.getAdapter().getView(position, null, days)).getText().toString();
    }

    @Test
    public void setSelectionPicksTheIndex() {
        days.setSelection(3, false);
        AppRun.idle(100);
        assertEquals(3, days.getSelectedItemPosition());
        assertEquals(List.of(3), picked);
        assertEquals(dayText(3), middleText());
    }

    @Test
    public void dragUpTwoRowsPicksTwoFurther() {
        assertEquals("今天", middleText());
        float middle = days.getHeight() / 2f;
        // Drags straight up by 100dp from the wheel's vertical middle at x = 100dp: at density 2,
        // from y = h/2 to h/2 - 200 px.
        AppRun.drag(days, 100 * dp, middle, 100 * dp, middle - 100 * dp, 8, 150);
        AppRun.idle(1000);
        assertEquals(2, days.getSelectedItemPosition());
        assertEquals(List.of(2), picked);
        assertEquals(dayText(2), middleText());
    }
}
