/*
 * One test records a gift on the backend while the app's RPC service runs, and waits for the gift
 * to appear in the marquee window. Tapping the sender then opens the giver's profile. The call
 * state is then set to ringing, which removes the marquee layout, and back to idle, which restores
 * it. The runway is reset and the user logged in before the exchange screen and service start, and
 * the service is destroyed in finally.
 */
package com.belrevex.moca.view.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belrevex.moca.R;
import com.belrevex.moca.paodao.PaoDaoWindow;
import com.belrevex.moca.paodao.RPCServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ExchangeSteps;
import com.belrevex.moca.testing.RelationSteps;
import com.belrevex.moca.testing.SystemSteps;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A gift the backend records is pushed on the RPC channel and runs in the marquee; a ringing call hides it. */
@RunWith(RobolectricTestRunner.class)
public class RunwayGiftTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Test
    public void aGiftRunsInTheMarqueeUntilACallRings() throws Exception {
        // Resets the runway before logging in, so no earlier gift can appear in the marquee.
        ExchangeSteps.freshRunway();
        ExchangeSteps.loggedIn("Watcher", 0, true);
        Store.User giver = RelationSteps.user("MarqueeGiver");
        Store.User taker = RelationSteps.user("MarqueeTaker");
        // the Me tab puts up the marquee line, the next runway screen starts the channel
        ExchangeSteps.exchangeScreen();
        ServiceController<RPCServer> service = ExchangeSteps.runwayService();
        try {
            ExchangeSteps.gives(giver, taker, 520);
            // contentLayout is checked for null first, because the marquee may not exist yet when
            // polling starts.
            AppRun.until("the gift in the marquee", () -> PaoDaoWindow.contentLayout != null
                    && SystemSteps.texts(PaoDaoWindow.contentLayout).contains("MarqueeGiver"), 15000);
            String line = SystemSteps.texts(PaoDaoWindow.contentLayout);
            assertTrue(line, line.contains("MarqueeTaker") && line.contains("520朵鲜花"));

            PaoDaoWindow.contentLayout.findViewById(R.id.tv_sender).performClick();
            // The started intent must name the profile screen and carry the giver's uid as
            // "o_uid".
            Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PersonageProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(giver.uid, profile.getStringExtra("o_uid"));

            // While the phone rings, the static contentLayout must be null; when the call returns
            // to idle, it must be set again.
            ExchangeSteps.callState(TelephonyManager.CALL_STATE_RINGING);
            assertNull("a ringing call hides the marquee", PaoDaoWindow.contentLayout);
            ExchangeSteps.callState(TelephonyManager.CALL_STATE_IDLE);
            assertNotNull("the call over, the marquee is back", PaoDaoWindow.contentLayout);
        } finally {
            service.destroy();
        }
    }
}
