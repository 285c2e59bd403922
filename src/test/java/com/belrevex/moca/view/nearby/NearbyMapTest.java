/*
 * Drives the nearby-people screens under Robolectric against the backend that servers starts once
 * for the class. Each test seeds users at offsets from a base point given by DiscoverSteps.place,
 * puts the phone at that point, opens the main screen as the viewer, then starts its screen by
 * intent. The map test waits for person markers, matches them to users by latitude, clicks them
 * and checks the profile intent, then changes the filter and forces one failed search. The list
 * test checks distance order and that the map button opens the map.
 */
package com.belrevex.moca.view.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map of nearby people (a screen nothing starts) marks who stands in view; a marker opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void mapMarksPeopleInViewAndOpensTheirProfile() throws Exception {
        // Every position below is an offset from this base point, so the seeded people sit close
        // to the phone that phoneAt places there.
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Mapper", 1, 0, 0);
        // Nadia and Marco differ in the second argument as well as in position; under the default
        // filter only Nadia is expected on the map, and Marco only after the filter is set to men.
        Store.User near = DiscoverSteps.user("Nadia", 0, at[0] + 0.002, at[1] + 0.002);
        Store.User marco = DiscoverSteps.user("Marco", 1, at[0] + 0.003, at[1] + 0.001);
        DiscoverSteps.phoneAt(at[0], at[1]);
        DiscoverSteps.mainScreenAs(me);
        GaodeMapActivity map = AppRun.start(GaodeMapActivity.class, new Intent());
        MapView view = (MapView) map.findViewById(R.id.map);

        // the phone's own mark carries no person; people's marks carry their place in the list
        assertTrue("no one marked", AppRun.until(() -> {
            // markers throws a checked exception, which the polled lambda cannot; it is rethrown
            // as an AssertionError so the test fails with its cause.
            try {
                return DiscoverSteps.markers(view).stream().anyMatch(m -> m.getObject() != null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 15000));
        List<Marker> marks = DiscoverSteps.markers(view);
        Marker nadia = null;
        for (Marker m : marks) {
            // Latitudes match within 1e-6 degrees: Nadia is at base + 0.002 and Marco at base +
            // 0.003, 0.001 apart, so the tolerance tells them apart while allowing for rounding.
            // The loop keeps the last match.
            if (m.getObject() != null && Math.abs(m.getPosition().latitude - near.lat) < 1e-6) {
                nadia = m;
            }
        }
        assertTrue(String.valueOf(marks), nadia != null && !marked(view, marco));
        // Clicking these before Nadia's marker lets the profile check below also cover that they
        // opened nothing.
        for (Marker m : marks) { // the phone's own mark opens nothing
            if (m.getObject() == null) {
                map.onMarkerClick(m);
            }
        }
        map.onMarkerClick(nadia);
        Intent opened = AppRun.nextStarted(map, 5000);
        assertEquals(PersonageProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(near.uid, opened.getStringExtra("o_uid"));
        // the filter (women by default) set to men marks Marco
        map.findViewById(R.id.filtermapTextView).performClick();
        DiscoverSteps.popup().findViewById(R.id.maleRadio).performClick();
        DiscoverSteps.popup().findViewById(R.id.filterTextViewright).performClick();
        assertTrue(AppRun.until(() -> marked(view, marco), 15000));
        // a search the server fails says so
        AppRun.backend().answerOnce("moca/Nearby/mapuser", "{\"result\":-11,\"msg\":\"timed out\",\"data\":null}");
        map.findViewById(R.id.filtermapTextView).performClick();
        DiscoverSteps.popup().findViewById(R.id.femaleRadio).performClick();
        DiscoverSteps.popup().findViewById(R.id.filterTextViewright).performClick();
        assertEquals("请求超时!", AppRun.toast("请求超时!", 15000));
    }

    /**
     * True when any person marker, one whose object is set, lies at u's latitude within 1e-6;
     * checked failures are wrapped so it can run inside AppRun.until.
     */
    private static boolean marked(MapView view, Store.User u) {
        try {
            return DiscoverSteps.markers(view).stream().anyMatch(m -> m.getObject() != null
                    && Math.abs(m.getPosition().latitude - u.lat) < 1e-6);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The old nearby list (nothing starts it): the backend's nearby women (its default
     * filter), nearest first; its map button opens the map. */
    @Test
    public void oldNearbyListShowsPeopleNearestFirstAndOpensTheMap() throws Exception {
        double[] at = DiscoverSteps.place();
        Store.User me = DiscoverSteps.user("Lister", 1, 0, 0);
        // Offsets are Otto 0.001, Nina 0.002 and Fiona 0.02; Otto is nearest but has the other
        // value of the second argument, so the default filter leaves him out.
        DiscoverSteps.user("Fiona", 0, at[0] + 0.02, at[1] + 0.02);
        DiscoverSteps.user("Nina", 0, at[0] + 0.002, at[1] + 0.002);
        DiscoverSteps.user("Otto", 1, at[0] + 0.001, at[1] + 0.001);
        DiscoverSteps.phoneAt(at[0], at[1]);
        DiscoverSteps.mainScreenAs(me);
        LocationActivity screen = AppRun.start(LocationActivity.class, new Intent());
        AdapterView<?> people = (AdapterView<?>) screen.findViewById(R.id.personListview);

        // Waits for the farthest person's row before checking order; the failure message shows the
        // rows as they stand.
        assertTrue(DiscoverSteps.rows(people), AppRun.until(() -> DiscoverSteps.rows(people).contains("Fiona"), 15000));
        String rows = DiscoverSteps.rows(people);
        // Checking indexOf >= 0 first stops a missing Nina, whose index would be -1, from passing
        // as placed before Fiona.
        assertTrue(rows, rows.indexOf("Nina") >= 0 && rows.indexOf("Nina") < rows.indexOf("Fiona") && !rows.contains("Otto"));
        RelationSteps.tapText(screen, "地图");
        DiscoverSteps.follow(screen, GaodeMapActivity.class);
    }
}
