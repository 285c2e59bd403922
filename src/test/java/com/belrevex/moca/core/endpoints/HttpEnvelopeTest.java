/*
 * Checks how the app turns a reply's result code into behaviour, through real mediator calls
 * against a local backend started once for the class. Each test queues a canned body for the
 * config path with answerOnce. It then calls SystemMediator.fetchConfig and observes the outcome:
 * the thrown code, the corrected clock, the stored session id or a toast. codeOf runs a call and
 * returns the MCException code it throws.
 */
package com.belrevex.moca.core.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrevex.moca.core.ErrorMessages;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.PreferenceStore;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.SystemMediator;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.util.SecurityUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The reply envelope {"result":1,"data":...} and the codes HttpHelper.parseResponse acts on, seen
 * through a mediator call as the app makes it (SystemMediator.fetchConfig, UserMediator.login)
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpEnvelopeTest {
    /**
     * The config request path, which keys the canned replies. A later call gets the backend's own
     * answer again, as the last assertion of the first test relies on.
     */
    private static final String CONFIG = "moca/System/GetDomainInfo";
    private static BackendServer backend;

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    private static SystemMediator system() {
        return AppRun.mediator(MediatorManager.systemMediatorName);
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Returns the code of the MCException the call throws. Any other exception propagates, and a
     * call that returns normally fails the test with an AssertionError.
     */
    private static int codeOf(Call call) throws Exception {
        try {
            call.run();
        } catch (MCException e) {
            return e.getCode();
        }
        throw new AssertionError("no MCException");
    }

    @Test
    public void failedResultsBecomeMCExceptions() throws Exception {
        Store.User u = AppRun.newUser("Envelope", "right-pass");
        // A wrong password comes back as code -3 on the login path, so failed results become
        // exceptions there as well as on config calls.
        assertEquals(-3, codeOf(() -> AppRun.login(u.phone, "wrong-pass")));

        backend.answerOnce(CONFIG, "{\"result\":-4711,\"msg\":\"server says no\",\"data\":null}");
        assertEquals(-4711, codeOf(() -> system().fetchConfig("0")));
        // The reply's msg is registered under its code, so ErrorMessages gives it back for -4711.
        assertEquals("server says no", ErrorMessages.getMessage(-4711));

        // A reply with data but no result field still counts as failed, with CODE_EMPTY_DATA.
        backend.answerOnce(CONFIG, "{\"data\":{\"flags\":8}}");
        assertEquals(ErrorMessages.CODE_EMPTY_DATA, codeOf(() -> system().fetchConfig("0")));

        // With the canned replies used up, this call gets the backend's own config answer, and the
        // map holds its flags as the string "8".
        assertEquals("8", system().fetchConfig("0").get("flags"));
    }

    @Test
    public void timeCodeTakesTheServerTime() throws Exception {
        // The server time sent back is one hour ahead, so the corrected clock should run about
        // 3,600,000 ms fast; the check allows 60,000 ms either way.
        long hourAhead = System.currentTimeMillis() + 3600_000L;
        backend.answerOnce(CONFIG, "{\"result\":-100010,\"msg\":\"time\",\"data\":{\"systime\":" + hourAhead + "}}");
        try {
            system().fetchConfig("0");
            long offset = SecurityUtil.getCorrectedTimeMillis() - System.currentTimeMillis();
            assertTrue("offset " + offset, Math.abs(offset - 3600_000L) < 60_000L);
        } finally {
            SecurityUtil.setServerTime(System.currentTimeMillis());
        }
    }

    @Test
    public void sessionCodeFetchesANewSessionId() throws Exception {
        Store.User u = AppRun.newUser("Session", "pass");
        AppRun.login(u.phone, "pass");
        String before = PreferenceStore.getString("sessionId", null);
        assertEquals(u.sessid, before);

        backend.answerOnce(CONFIG, "{\"result\":-100020,\"msg\":\"session\",\"data\":null}");
        // The session code makes the app fetch a new session id. The backend changes the user's
        // sessid in place, and the app stores the new value under "sessionId".
        system().fetchConfig(u.uid);
        assertNotEquals(before, u.sessid);
        assertEquals(u.sessid, PreferenceStore.getString("sessionId", null));
    }

    @Test
    public void serverFailedCodeTellsTheUser() throws Exception {
        backend.answerOnce(CONFIG, "{\"result\":-100021,\"msg\":\"failed\",\"data\":null}");
        system().fetchConfig("0");
        // The toast is posted to the main looper, so the looper is idled for 100 ms before the
        // check.
        AppRun.settle(100);
        assertNotNull("no toast", ShadowToast.getTextOfLatestToast());
    }
}
