/*
 * Drives a logged-in chat screen under Robolectric against the stub backend to check voice,
 * location, local video and reporting. Each test first has the partner send one message, so the
 * stored conversation starts with one entry and a successful send shows as the count reaching two
 * with every message sent. Media the shadows do not produce are written here by hand: a recording
 * file and a video file. Their durations are registered with the metadata shadow before the app
 * reads them. Delivery is then checked by logging out, logging in as the partner and waiting for
 * the message type in the partner's store.
 */
package com.belrevex.moca.view.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belrevex.moca.R;
import com.belrevex.moca.model.chat.ChatMsg;
import com.belrevex.moca.model.chat.MessageType;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.ChatSteps;
import com.belrevex.moca.testing.DiscoverSteps;
import com.belrevex.moca.testing.EventSteps;
import com.belrevex.moca.testing.GroupSteps;
import com.belrevex.moca.util.volume.AudioPlayer;
import com.belrevex.moca.view.group.LocationMapActivity;
import com.belrevex.moca.view.group.PickLocationActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A chat's other media, from a chat opened on the Messages tab: voice, location (shown on the map when tapped), a video from the device, and reporting the partner. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test in the class; later tests reach the stub's store through the
        // same AppRun.backend() call.
        AppRun.backend();
    }

    /** The partner wrote first; me opens the chat from my Messages tab. */
    private static ChattingActivity chatWith(Store.User me, Store.User partner) throws Exception {
        // The partner's "hello" is the one message both stores hold before the test acts, which is
        // why the send checks wait for a size of two.
        ChatSteps.sendAs(partner, "pass", me, "hello");
        ChatSteps.loginWithChat(me, "pass");
        // Opens the conversation row labelled with the partner's nickname from the main screen's
        // Messages tab and returns the started chat activity.
        return ChatSteps.open(ChatSteps.messagesTab(ChatSteps.mainScreen()), partner.nickname, ChattingActivity.class);
    }

    private static void touch(View button, int action) {
        // Down time and event time both come from the uptime clock, and the point (10, 10) is in
        // the view's own coordinates.
        button.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /** Holds the voice button for a recording of the given length (the recorder shadow writes nothing: the file is made here). */
    private static void holdToTalk(ChattingActivity chat, String millis) throws Exception {
        View voice = chat.findViewById(R.id.voiceButton);
        // Pressing starts the recorder; the assert makes sure the app is recording before the path
        // it chose is read.
        touch(voice, MotionEvent.ACTION_DOWN);
        assertTrue(AudioPlayer.isRecording());
        String path = AudioPlayer.getRecordPath();
        // The file gets an AMR header line and 320 zero bytes, so it exists and is not empty when
        // the app handles the release.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(new byte[320]);
        }
        // Registers the duration against the recording's path before ACTION_UP, so the length the
        // app reads on release is the given millis; with "400" the recording is under a second and
        // is not sent.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        touch(voice, MotionEvent.ACTION_UP);
        // Gives the release handling 300 ms to store or drop the message before the caller counts
        // stored messages.
        AppRun.settle(300);
    }

    /** Leaves the chat and logs out; the partner logs in and gets the messages of the type. */
    private static List<ChatMsg> got(ChattingActivity chat, Store.User user, Store.User from, MessageType type) throws Exception {
        ChatSteps.close(chat);
        AppRun.users().logout();
        ChatSteps.loginWithChat(user, "pass");
        // Waits up to 15 s for a message of the wanted type from the sender, then reads the store
        // again so the returned list includes it.
        assertTrue(AppRun.until(() -> ChatSteps.stored(user.uid, from.uid).stream().anyMatch(m -> m.getMsgType() == type), 15000));
        return ChatSteps.stored(user.uid, from.uid);
    }

    /** The first shown bubble of the kind (its view id) in the chat's message list. */
    private static View bubble(ChattingActivity chat, int id) {
        // The message list is a pull-to-refresh wrapper; the ListView whose rows hold the bubbles
        // comes from getRefreshableView.
        ListView list = ((com.belrevex.moca.view.widget.pulltorefresh.PullToRefreshListView)
                chat.findViewById(R.id.messageListView)).getRefreshableView();
        GroupSteps.row(list, ""); // lays the list out
        // Only rows currently laid out as children are searched, and a view of the wanted id that
        // is not visible is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View b = list.getChildAt(i).findViewById(id);
            if (b != null && b.getVisibility() == View.VISIBLE) {
                return b;
            }
        }
        // Failing with every text on the screen shows which messages the list held when no bubble
        // matched.
        throw new AssertionError("no bubble shown:\n" + AppRun.texts(chat));
    }

    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        Store.User eve = GroupSteps.user("Eve29");
        Store.User fin = GroupSteps.user("Fin29");
        ChattingActivity chat = chatWith(eve, fin);

        holdToTalk(chat, "400"); // under a second: not sent
        // Still only the partner's hello: the 400 ms recording added nothing.
        assertEquals(1, ChatSteps.stored(eve.uid, fin.uid).size());
        holdToTalk(chat, "2300");
        // Two entries means the hello plus the 2.3 s voice message, and allSent requires both to
        // have reached the sent state.
        assertTrue("sent", AppRun.until(() -> ChatSteps.stored(eve.uid, fin.uid).size() == 2
                && ChatSteps.allSent(ChatSteps.stored(eve.uid, fin.uid)), 15000));

        // Gives every source a 2300 ms duration in the media player shadow, so the playback
        // started by the tap can run to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2300, 0));
        bubble(chat, R.id.linearAudio).performClick();
        // Playback must start within 3 s of the tap and then stop by itself within 15 s.
        assertTrue("playing", AppRun.until(AudioPlayer::isPlaying, 3000));
        assertTrue("played to the end", AppRun.until(() -> !AudioPlayer.isPlaying(), 15000));

        // got logs Eve out and Fin in, so the last message in Fin's store is the voice message
        // from Eve.
        List<ChatMsg> fins = got(chat, fin, eve, MessageType.AUDIO_MESSAGE);
        assertEquals(MessageType.AUDIO_MESSAGE, fins.get(fins.size() - 1).getMsgType());
    }

    @Test
    public void locationIsPickedAndSent() throws Exception {
        Store.User gus = GroupSteps.user("Gus29");
        Store.User hal = GroupSteps.user("Hal29");
        // Puts the device at fixed coordinates with an address, so the picked place's latitude
        // begins with 31.23, which the check below looks for in the sent location.
        GroupSteps.deviceAt(31.2304, 121.4737, "88 Nanjing Road", "Shanghai");
        ChattingActivity chat = chatWith(gus, hal);
        chat.findViewById(R.id.moreButton).performClick();
        chat.findViewById(R.id.send_location).performClick();
        // In the picker, waits until the place list has an adapter, then confirms with the title
        // bar's right button.
        EventSteps.pick(chat, PickLocationActivity.class, place -> {
            assertTrue("no places listed", AppRun.until(
                    () -> ((ListView) place.findViewById(R.id.location_listview)).getAdapter() != null, 10000));
            place.findViewById(R.id.title_bar_rightTextview).performClick();
        });
        assertTrue("sent", AppRun.until(() -> ChatSteps.stored(gus.uid, hal.uid).size() == 2
                && ChatSteps.allSent(ChatSteps.stored(gus.uid, hal.uid)), 15000));

        List<ChatMsg> hals = got(chat, hal, gus, MessageType.LOCATION_MESSAGE);
        ChatMsg location = hals.get(hals.size() - 1);
        // The location info is JSON text; here only its latitude digits are checked, and its
        // fields are compared with the map below.
        assertTrue(location.getLocationInfo(), location.getLocationInfo().contains("31.23"));

        // Hal taps the place in Gus's chat: the map shows it
        while (org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity() != null) {
            // (the picker's start is still listed)
        }
        // Hal is logged in after got; the loop above drained the picker start left in Gus's old
        // chat, and this opens Hal's own chat with Gus from Hal's Messages tab.
        ChattingActivity halsChat = ChatSteps.open(ChatSteps.messagesTab(ChatSteps.mainScreen()), gus.nickname,
                ChattingActivity.class);
        bubble(halsChat, R.id.location_layout).performClick();
        // Tapping the location bubble starts the map screen; the started intent is taken from
        // Hal's chat and shown as a LocationMapActivity.
        LocationMapActivity map = ChatSteps.show(LocationMapActivity.class,
                org.robolectric.Shadows.shadowOf(halsChat).getNextStartedActivity());
        // The first marker on the map must sit at the sent lat and lng within 1e-6 and carry the
        // sent name as its title.
        Marker point = DiscoverSteps.markers((MapView) map.findViewById(R.id.mapview)).get(0);
        org.json.JSONObject sent = new org.json.JSONObject(location.getLocationInfo());
        assertEquals(sent.getDouble("lat"), point.getPosition().latitude, 1e-6);
        assertEquals(sent.getDouble("lng"), point.getPosition().longitude, 1e-6);
        assertEquals(sent.getString("name"), point.getTitle());
    }

    @Test
    public void localVideoIsSent() throws Exception {
        Store.User kay = GroupSteps.user("Kay29");
        Store.User lou = GroupSteps.user("Lou29");
        ChattingActivity chat = chatWith(kay, lou);
        // A nanoTime suffix gives each run its own file in the temp directory, and 2048 zero bytes
        // make it non-empty.
        java.io.File video = new java.io.File(System.getProperty("java.io.tmpdir"), "clip" + System.nanoTime() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        // Registers a 3000 ms duration for the file's path so the app can read the video's length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        chat.findViewById(R.id.moreButton).performClick();
        chat.findViewById(R.id.sendLocalVideoView).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                org.robolectric.Shadows.shadowOf(chat).getNextStartedActivityForResult();
        // The video button asks for content with ACTION_GET_CONTENT; the result handed back
        // carries a file Uri of the clip, as a picker would.
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        org.robolectric.Shadows.shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(video)));
        // Two stored entries once more: the hello and the video, both sent.
        assertTrue("sent", AppRun.until(() -> ChatSteps.stored(kay.uid, lou.uid).size() == 2
                && ChatSteps.allSent(ChatSteps.stored(kay.uid, lou.uid)), 15000));

        List<ChatMsg> lous = got(chat, lou, kay, MessageType.VIDEO_MESSAGE);
        assertEquals(MessageType.VIDEO_MESSAGE, lous.get(lous.size() - 1).getMsgType());
    }

    @Test
    public void partnerIsReportedThenBlacklisted() throws Exception {
        Store.User ida = GroupSteps.user("Ida29");
        Store.User jon = GroupSteps.user("Jon29");
        ChattingActivity chat = chatWith(ida, jon);
        Store store = AppRun.backend().store();
        // Counting the reports first makes the new report's index equal to that count, which the
        // check below reads.
        int before = store.reports.size();
        // The accuse handler is called directly with no view; the report screen it starts is then
        // driven through EventSteps.pick.
        chat.onAccuseClick(null);
        EventSteps.pick(chat, ChattingReportActivity.class, report -> report.onPornographicClick(null));
        assertTrue("reported", AppRun.until(() -> store.reports.size() > before, 10000));
        // The new report must name Jon under to_uid.
        assertEquals(jon.uid, store.reports.get(before).get("to_uid"));

        // A second pass through the report screen, this time choosing the blacklist action, which
        // the store must record as Ida blocking Jon.
        chat.onAccuseClick(null);
        EventSteps.pick(chat, ChattingReportActivity.class, report -> report.onBlackClick(null));
        assertTrue("blacklisted", AppRun.until(() -> store.blocked(ida.uid, jon.uid), 10000));
    }
}
