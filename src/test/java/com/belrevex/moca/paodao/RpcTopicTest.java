/*
 * Tests the push channel set up at launch. Starting SplashActivity makes the backend's config
 * answer set ApiEndpoints.rpcDomainName to the push server's address. Creating the RPCServer
 * service then subscribes to topics there. One test pushes a gift on topic "t.0" and checks the
 * TuiBean and SlideModel rows in RpcDbHelper's database and the refresh broadcast. The other seeds
 * a stored config version and waits for the newer one. Each test destroys the service in finally
 * so its connection ends with the test.
 */
package com.belrevex.moca.paodao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.model.paodao.CfgBean;
import com.belrevex.moca.model.paodao.SlideModel;
import com.belrevex.moca.model.paodao.TuiBean;
import com.belrevex.moca.stubserver.RpcPushServer;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.SplashActivity;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The RPC channel: the launcher takes the push server's address from the backend's config
 * answer, RPCServer subscribes to the topics, and a gift pushed on the national runway topic
 * ("t.0") is stored in rpc.db and announced to the runway window.
 */
@RunWith(RobolectricTestRunner.class)
public class RpcTopicTest {

    /**
     * A gift in the push server's short-key JSON. The assertions rely on the giver's nickname, the
     * taker's nickname and the amount 99.
     */
    private static final String GIFT = "{\"f\":{\"i\":\"201\",\"n\":\"Giver\",\"c\":\"1\",\"a\":\"\",\"f\":\"\"},"
            + "\"t\":{\"i\":\"202\",\"n\":\"Taker\",\"c\":\"1\",\"a\":\"\",\"f\":\"\"},"
            + "\"ts\":\"1700000000\",\"a\":\"99\",\"g\":{\"n\":\"\",\"i\":0},\"s\":0,\"l\":0}";

    private static RpcPushServer push;

    @BeforeClass
    public static void servers() throws Exception {
        push = AppRun.rpc();
    }

    /** The last runway refresh broadcast sent, or null. */
    private static Intent announced() {
        // Keeps the last matching broadcast, because Robolectric records every broadcast the
        // application has sent.
        Intent last = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (NotificationActions.refreshBroadcastAction.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void pushedRunwayGiftIsStoredAndAnnounced() throws Exception {
        AppRun.start(SplashActivity.class, new Intent());
        // The address only matches once the splash screen's config request has set rpcDomainName
        // to the push server's address.
        assertTrue("no RPC address from the config", AppRun.until(() -> push.address().equals(ApiEndpoints.rpcDomainName), 30000));

        // create() runs the service's onCreate, after which it must subscribe to "t.0" within 20
        // s.
        ServiceController<RPCServer> service = Robolectric.buildService(RPCServer.class).create();
        try {
            assertTrue("no subscription", push.awaitSubscription("t.0", 20000));
            push.push("t.0", GIFT);
            assertTrue("no runway broadcast", AppRun.until(() -> announced() != null, 10000));
            assertEquals(1, announced().getIntExtra("show_type", -1));

            RpcDbHelper db = RpcDbHelper.getInstance(RuntimeEnvironment.getApplication());
            // The TuiBean of type "0" must carry the topic's current version on the push server,
            // which shows it is the row for the pushed gift.
            TuiBean stored = (TuiBean) db.findFirstWhere(TuiBean.class, WhereBuilder.b("type", "=", "0"), "version");
            assertEquals(push.version("t.0"), stored.getVersion());
            assertTrue(stored.getfJsonStr(), stored.getfJsonStr().contains("Giver"));
            // The same gift is also stored as a SlideModel row, with the taker's nickname and the
            // amount parsed to the int 99.
            SlideModel slide = (SlideModel) db.findFirstOrderBy(SlideModel.class, "version");
            assertEquals("Taker", slide.getToNickname());
            assertEquals(99, slide.getAmount());
        } finally {
            service.destroy();
        }
    }

    /** A stored config version of ten or more is asked for in the hex it was pushed in, so a newer one still comes. */
    @Test
    public void aNewerConfigComesAfterAStoredOne() throws Exception {
        AppRun.start(SplashActivity.class, new Intent());
        assertTrue("no RPC address from the config", AppRun.until(() -> push.address().equals(ApiEndpoints.rpcDomainName), 30000));
        // Pushes on "cfg" until its version reaches 16, so the stored version below is at least
        // 15. For example, 15 is written "15" in decimal but "f" in hex.
        while (push.version("cfg") < 16) {
            push.push("cfg", "{\"til\":[\"tip\"]}");
        }
        CfgBean held = new CfgBean();
        // Stores a version one behind the server's, so the service has to request what is newer
        // and receive exactly the latest push.
        held.setVersion(push.version("cfg") - 1);
        RpcDbHelper db = RpcDbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.save(held);

        ServiceController<RPCServer> service = Robolectric.buildService(RPCServer.class).create();
        try {
            // Passes once the CfgBean that findFirstOrderBy returns by version carries the
            // server's latest version.
            assertTrue("the newer version not sent", AppRun.until(() -> push.version("cfg")
                    == ((CfgBean) db.findFirstOrderBy(CfgBean.class, "version")).getVersion(), 10000));
        } finally {
            service.destroy();
        }
    }
}
