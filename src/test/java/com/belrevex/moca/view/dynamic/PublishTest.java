/*
 * Runs the publishing flows end to end in Robolectric against the stub backend. Photos come from a
 * stub gallery or a video is recorded and its cover picked, text is entered, and the upload
 * service is run by hand. Each test then checks what the backend stored and what the timeline
 * shows. Other tests cover a pending post's picture, a clip that is too short, a picked or
 * cancelled video, an album with nothing selected, and an upload the backend refuses. Photos are
 * JPEG files written under a per-test temporary folder.
 */
package com.belrevex.moca.view.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.widget.EditText;
import android.widget.VideoView;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.GalleryProvider;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.testing.ProfileSteps;
import com.belrevex.moca.view.find.FrindRingActivity;
import com.belrevex.moca.view.find.VideoPlayActivity;
import com.belrevex.moca.view.video.VideoRecorderActivity;
import com.belrevex.moca.view.viewimage.ViewImagesLocalActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Publish a post with photos or a video from the friend circle; the backend stores it and it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class PublishTest {
    private static BackendServer backend;

    /**
     * TemporaryFolder gives each test a fresh directory and removes it after the test; photo
     * writes its files there.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

    /**
     * Writes a 40x30 bitmap of one colour as a JPEG at quality 90 under DCIM/Camera in the
     * temporary folder, creating the folders first, and returns the file.
     */
    private File photo(String name, int color) throws Exception {
        File camera = new File(dir.getRoot(), "DCIM/Camera");
        camera.mkdirs();
        File f = new File(camera, name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Presses the editor's "发布" and runs the upload service it started. */
    private static void upload(Activity editor) {
        MomentSteps.withText(editor, "发布").performClick();
        // Services an activity starts are only queued under Robolectric. The queue is drained
        // until the DynamicIssueService intent turns up, and that service is then created and sent
        // one start command.
        Intent service = shadowOf(editor).getNextStartedService();
        while (service != null && !DynamicIssueService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(editor).getNextStartedService();
        }
        Robolectric.buildService(DynamicIssueService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void photosChosenInTheAlbumArePublished() throws Exception {
        GalleryProvider gallery = GalleryProvider.install();
        // The gallery stub is installed before the album opens, so the album lists these two
        // photos.
        gallery.add(photo("a.jpg", 0xffff0000));
        gallery.add(photo("b.jpg", 0xff00ff00));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Store.User me = MomentSteps.loggedIn("Publisher");

        FrindRingActivity ringScreen = MomentSteps.ring();
        PublishDialogActivity chooser = MomentSteps.follow(ringScreen,
                MomentSteps.clickable(MomentSteps.withText(ringScreen, "发布")), PublishDialogActivity.class);
        AlbumActivity album = MomentSteps.follow(chooser, MomentSteps.withText(chooser, "从相册选择"), AlbumActivity.class);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.myGrid);
        AppRun.until(() -> grid.getChildCount() == 3, 10000); // the camera cell, then the photos
        // Ticking starts at index 1, so both photos are selected and the first cell is skipped.
        for (int i = 1; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.cb_pic).performClick();
        }
        DynamicIssueActivity editor = MomentSteps.follow(album, album.findViewById(R.id.ok_button), DynamicIssueActivity.class);
        ((EditText) editor.findViewById(R.id.edittext_content)).setText("two colours");
        upload(editor);
        AppRun.until(() -> { // the server adds posts while this reads them
            synchronized (backend.store()) {
                return backend.store().latestPost(me.uid) != null;
            }
        }, 15000);

        Store.Post p = backend.store().latestPost(me.uid);
        assertEquals("two colours", p.content);
        assertEquals(2, p.files.size());
        for (String url : p.files) {
            // Each file URL is the backend's base URL plus a store key. Stripping the prefix finds
            // the stored bytes, whose first two bytes, 0xFF 0xD8, are the JPEG start-of-image
            // marker.
            byte[] jpeg = backend.store().files.get(url.substring(backend.baseUrl().length())).bytes;
            assertTrue(url, (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }
        AppRun.until(() -> AppRun.texts(ringScreen).contains("two colours"), 10000);
        assertTrue(AppRun.texts(ringScreen), AppRun.texts(ringScreen).contains("two colours"));
    }

    /** From the timeline: the picture of my post still being sent opens in the viewer from the phone's copy. */
    @Test
    public void aPendingPostsPictureOpensFromThePhone() throws Exception {
        GalleryProvider.install().add(photo("d.jpg", 0xff0000ff));
        MomentSteps.loggedIn("Sender");
        FrindRingActivity ringScreen = MomentSteps.ring();
        PublishDialogActivity chooser = MomentSteps.follow(ringScreen,
                MomentSteps.clickable(MomentSteps.withText(ringScreen, "发布")), PublishDialogActivity.class);
        AlbumActivity album = MomentSteps.follow(chooser, MomentSteps.withText(chooser, "从相册选择"), AlbumActivity.class);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.myGrid);
        AppRun.until(() -> grid.getChildCount() == 2, 10000);
        grid.getChildAt(1).findViewById(R.id.cb_pic).performClick();
        DynamicIssueActivity editor = MomentSteps.follow(album, album.findViewById(R.id.ok_button), DynamicIssueActivity.class);
        ((EditText) editor.findViewById(R.id.edittext_content)).setText("on its way");
        ViewImagesLocalActivity viewer;
        synchronized (backend.store()) { // the backend answers nothing until this block ends: the post stays pending
            upload(editor);
            assertTrue(AppRun.texts(ringScreen), AppRun.until(() -> AppRun.texts(ringScreen).contains("发送中"), 10000));
            // Inside the lock the upload is still unanswered, so the only copy of the picture the
            // viewer can show is the one on the phone.
            viewer = MomentSteps.follow(ringScreen, ringScreen.findViewById(R.id.singleImageView), ViewImagesLocalActivity.class);
        }
        // The viewer's first image must be a path to a file on the phone, not a backend URL.
        String shown = viewer.getIntent().getStringArrayExtra(ViewImagesLocalActivity.IMAGES)[0];
        assertTrue(shown, new File(shown).isFile());
        assertTrue(AppRun.until(() -> ((android.widget.ImageView) viewer.findViewById(R.id.imageView)).getDrawable() != null, 5000));
    }

    /** Publishing a video: recorded from the chooser (back camera), its cover picked among the
     * video's frames, uploaded with the cover; the timeline shows it and plays it from the backend. */
    @Test
    public void aRecordedVideoIsPublishedAndPlays() throws Exception {
        ProfileSteps.cameras();
        Store.User me = MomentSteps.loggedIn("Filmer");
        FrindRingActivity ringScreen = MomentSteps.ring();
        PublishDialogActivity chooser = MomentSteps.follow(ringScreen,
                MomentSteps.clickable(MomentSteps.withText(ringScreen, "发布")), PublishDialogActivity.class);
        VideoRecorderActivity recorder = MomentSteps.follow(chooser, MomentSteps.withText(chooser, "录制视频"),
                VideoRecorderActivity.class);
        // The two taps 1.5 s apart start and stop recording; writeSegments then writes three
        // segments for the recorder to join.
        ProfileSteps.tap(recorder.findViewById(R.id.button_record));
        AppRun.settle(1500);
        ProfileSteps.tap(recorder.findViewById(R.id.button_record));
        ProfileSteps.writeSegments(recorder, 3);
        String video = recorder.getFinalVideoFileName();
        // the decoder's part: the joined video lasts 3 s, its frames at 0, 1 and 2 s are red, green,
        // blue, of the cover's size (Robolectric's legacy graphics keeps pixels only through unscaled copies)
        int[] colours = { 0xffff0000, 0xff00ff00, 0xff0000ff };
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        for (int i = 0; i < colours.length; i++) {
            Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colours[i]);
            // addFrame takes its time in microseconds, hence i * 1000000L for the frames at 0, 1
            // and 2 s.
            ShadowMediaMetadataRetriever.addFrame(video, i * 1000000L, frame);
        }
        ProfileSteps.tap(recorder.findViewById(R.id.button_next)); // 下一步: the segments are joined
        ProfileSteps.tap(recorder.findViewById(R.id.button_next)); // 完成
        DynamicIssueActivity editor = MomentSteps.follow(recorder, null, DynamicIssueActivity.class);

        ProfileSteps.tap(editor.findViewById(R.id.image_video));
        // The cover picker is started for a result, and its intent is kept so the picker's answer
        // can be handed back to the editor.
        Intent started = shadowOf(editor).peekNextStartedActivityForResult().intent;
        PickVideoThumbActivity cover = MomentSteps.follow(editor, null, PickVideoThumbActivity.class);
        ((android.widget.Gallery) cover.findViewById(R.id.img_gallery)).setSelection(1);
        // The gallery selection is set to index 1 before this tap, which picks the green frame at
        // 1 s that the pixel check later expects.
        ProfileSteps.tap(MomentSteps.withText(cover, "完成"));
        ProfileSteps.handBack(editor, started, cover);
        ((EditText) editor.findViewById(R.id.edittext_content)).setText("three seconds");
        upload(editor);
        AppRun.until(() -> { // the server adds posts while this reads them
            synchronized (backend.store()) {
                return backend.store().latestPost(me.uid) != null;
            }
        }, 15000);

        Store.Post p = backend.store().latestPost(me.uid);
        // Content, type and video time are joined into one string, so a single assertion reports
        // all three.
        assertEquals("three seconds 3 3", p.content + " " + p.type + " " + p.videoTime);
        // The uploaded video must match the recorded file byte for byte.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(video).toPath()),
                backend.store().files.get(p.videoUrl.substring(backend.baseUrl().length())).bytes);
        byte[] jpeg = backend.store().files.get(p.files.get(0).substring(backend.baseUrl().length())).bytes;
        int rgb = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(jpeg)).getRGB(5, 5);
        // getRGB packs the colour as ARGB: bits 8 to 15 are green and bits 16 to 23 are red. Green
        // above 200 and red below 50 at (5, 5) mark the green cover and leave room for JPEG's
        // lossy shifts.
        assertTrue(Integer.toHexString(rgb), (rgb >> 8 & 0xff) > 200 && (rgb >> 16 & 0xff) < 50); // the green cover

        // Waiting until the post is no longer marked "发送中" makes the video view belong to the
        // uploaded post, so it plays the backend URL.
        AppRun.until(() -> AppRun.texts(ringScreen).contains("three seconds") && !AppRun.texts(ringScreen).contains("发送中"), 10000);
        ProfileSteps.tap(ringScreen.findViewById(R.id.videoImageView));
        VideoPlayActivity player = MomentSteps.follow(ringScreen, null, VideoPlayActivity.class);
        assertEquals(p.videoUrl, shadowOf((VideoView) player.findViewById(R.id.video)).getVideoURIString());
    }

    /** A clip under the second a video post needs offers no "下一步". */
    @Test
    public void aClipUnderASecondCannotGoOn() throws Exception {
        ProfileSteps.cameras();
        MomentSteps.loggedIn("Quick");
        // The recorder is started directly with FLAG_DYNAMIC rather than through the chooser.
        VideoRecorderActivity recorder = AppRun.start(VideoRecorderActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), VideoRecorderActivity.class).setFlags(VideoRecorderActivity.FLAG_DYNAMIC));
        ProfileSteps.tap(recorder.findViewById(R.id.button_record));
        // The second tap follows the first with no settle between, so the clip is far shorter than
        // a second.
        ProfileSteps.tap(recorder.findViewById(R.id.button_record));
        assertFalse(recorder.findViewById(R.id.button_next).isShown());
        assertNull(shadowOf(recorder).getNextStartedActivity());
    }

    /** A video picked from the phone goes to the editor as a video post; a pick given up closes the chooser. */
    @Test
    public void aPickedVideoGoesToTheEditorAndAGivenUpPickCloses() throws Exception {
        MomentSteps.loggedIn("Picker");
        File video = new File(dir.getRoot(), "clip.mp4");
        // These eight bytes begin an MP4 ftyp box; the file only has to exist, since nothing
        // decodes it here.
        java.nio.file.Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        // The chooser runs twice: first a cancelled pick (null answer, RESULT_CANCELED), then a
        // pick that returns the file's URI.
        for (Intent answer : new Intent[] { null, new Intent().setData(android.net.Uri.fromFile(video)) }) {
            PublishDialogActivity chooser = AppRun.start(PublishDialogActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PublishDialogActivity.class));
            MomentSteps.withText(chooser, "选择视频").performClick();
            Intent pick = shadowOf(chooser).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT + " video/*", pick.getAction() + " " + pick.getType());
            shadowOf(chooser).receiveResult(pick, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
            assertTrue(chooser.isFinishing());
            Intent editor = shadowOf(chooser).getNextStartedActivity();
            if (answer == null) {
                assertNull(editor);
            } else {
                // Only the successful pick starts the editor, with path set to the picked file and
                // type 2.
                assertEquals(video.getPath() + " 2", editor.getStringExtra("path") + " " + editor.getIntExtra("type", 0));
            }
        }
    }

    /** The album goes on only with a photo picked. */
    @Test
    public void albumAsksForAPhotoBeforeGoingOn() throws Exception {
        // The gallery stub gets no photos, so nothing can be ticked before OK is pressed.
        GalleryProvider.install();
        MomentSteps.loggedIn("Picker");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        pick.setFlags(AlbumActivity.FROM_DIALOG);
        AlbumActivity album = AppRun.start(AlbumActivity.class, pick);
        AppRun.until("the album loaded", () -> ((android.widget.GridView) album.findViewById(R.id.myGrid)).getAdapter() != null, 15000);
        album.findViewById(R.id.ok_button).performClick();
        assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    /** An upload the backend refuses stays on the phone, offered for sending again. */
    @Test
    public void aRefusedUploadIsKeptForResending() throws Exception {
        Store.User me = MomentSteps.loggedIn("Refused");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), DynamicIssueActivity.class);
        // The editor starts directly with one photo path and type 1, skipping the chooser and the
        // album.
        edit.putStringArrayListExtra("dataList", new ArrayList<String>(Arrays.asList(photo("c.jpg", 0xff0000ff).getPath())));
        edit.putExtra("type", 1);
        DynamicIssueActivity editor = AppRun.start(DynamicIssueActivity.class, edit);
        ((EditText) editor.findViewById(R.id.edittext_content)).setText("not today");
        // The next addNew request gets this refusal, with result -4, instead of the normal answer.
        backend.answerOnce("moca/Dynamic/addNew", "{\"result\":-4,\"msg\":\"refused\",\"data\":null}");
        int before = backend.requestLog().size();
        upload(editor);
        AppRun.until(() -> backend.requestLog().subList(before, backend.requestLog().size()).contains("moca/dynamic/addnew"), 15000);
        assertEquals("发布失败", AppRun.toast("发布失败", 15000));
        // The store has no post for me, yet the timeline opened afterwards still lists the text
        // with "重新发送", so the post was kept on the phone.
        assertNull(backend.store().latestPost(me.uid));

        FrindRingActivity ringScreen = MomentSteps.ring();
        AppRun.until(() -> AppRun.texts(ringScreen).contains("not today"), 10000);
        String shown = AppRun.texts(ringScreen);
        assertTrue(shown, shown.contains("not today") && shown.contains("重新发送"));
    }
}
