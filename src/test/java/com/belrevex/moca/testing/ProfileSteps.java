package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.util.ClickFilter;

import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.view.chat.ChattingReportActivity;
import com.belrevex.moca.view.setting.SettingsActivity;
import com.belrevex.moca.view.setting.friends.FansActivity;
import com.belrevex.moca.view.setting.crop.CropActivity;
import com.belrevex.moca.view.setting.profile.EditInputActivity;
import com.belrevex.moca.view.setting.profile.PersonageProfileActivity;
import com.belrevex.moca.view.setting.profile.ProfileActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Steps shared by the profile tests (another user's profile, my own profile, videos). */
public final class ProfileSteps {
    private ProfileSteps() {
    }

    /** Launcher, main screen, Me tab, fans list, the fan's row: the fan's profile, loaded. */
    public static PersonageProfileActivity fanProfile(Store.User fan) throws Exception {
        SettingsActivity meTab = RelationSteps.meTab();
        RelationSteps.tapText(meTab, "粉丝");
        FansActivity fans = RelationSteps.open(meTab, FansActivity.class);
        RelationSteps.listed(fans, fan.nickname);
        RelationSteps.tapRow(fans, fan.nickname);
        return loaded(RelationSteps.open(fans, PersonageProfileActivity.class), fan.nickname);
    }

    /** Idles until the profile page shows the user it loaded (its title, the nickname). */
    private static PersonageProfileActivity loaded(PersonageProfileActivity profile, String nickname) throws Exception {
        AppRun.until(nickname + "'s profile", () -> nickname.equals(
                ((android.widget.TextView) profile.findViewById(R.id.tv_middle)).getText().toString()), 15000);
        return profile;
    }

    /** The report menu the screen opened (ChattingReportActivity): taps the choice with this text
     * and hands its result back to the screen, as the system does when the menu finishes. */
    public static void reportMenu(Activity from, String choice) throws Exception {
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        ChattingReportActivity menu = RelationSteps.open(from, ChattingReportActivity.class);
        RelationSteps.tapText(menu, choice);
        handBack(from, started, menu);
    }

    /** The started screen finished: its result goes back to the screen that started it. */
    public static void handBack(Activity from, Intent started, Activity child) throws Exception {
        org.junit.Assert.assertTrue(child.getClass().getSimpleName() + " stays open", child.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.settle(800);
    }

    /** Taps the nearest clickable view at or around this one, as a finger on it does. */
    public static void tap(View view) throws Exception {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        AppRun.idle(ClickFilter.MIN_INTERVAL + 10);
        view.performClick();
        AppRun.settle(300);
    }

    /** Launcher, main screen, Me tab, my summary row: my own profile page, loaded. */
    public static PersonageProfileActivity myProfile() throws Exception {
        SettingsActivity meTab = RelationSteps.meTab();
        tap(meTab.findViewById(R.id.avatarImageView));
        return loaded(RelationSteps.open(meTab, PersonageProfileActivity.class),
                AppRun.users().getCurrentUser().getNickName());
    }

    /** The text editor the screen opened (EditInputActivity): types the text, saves, hands back. */
    public static void typeAndSave(Activity from, String text) throws Exception {
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        EditInputActivity editor = RelationSteps.open(from, EditInputActivity.class);
        ((EditText) editor.findViewById(R.id.et_signature)).setText(text);
        tap(editor.findViewById(R.id.edit_input_save));
        handBack(from, started, editor);
    }

    /** Launcher, main screen, Me tab, my profile page, its edit button: the edit screen. */
    public static ProfileActivity editScreen() throws Exception {
        PersonageProfileActivity page = myProfile();
        tap(page.findViewById(R.id.fix_profile_button));
        return RelationSteps.open(page, ProfileActivity.class);
    }

    /** A small JPEG on the device, as the gallery hands one out. */
    public static File photo(int rgb) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        File f = File.createTempFile("gallery", ".jpg");
        javax.imageio.ImageIO.write(img, "jpg", f);
        return f;
    }

    /** The picker dialog shown last (PicUploader): "gallery", the photo picked, then the crop
     * screen confirmed; its result goes back to the screen, which uploads. */
    public static void pickAndCrop(Activity from, File photo) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(from).getNextStartedActivityForResult().intent;
        org.junit.Assert.assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppRun.settle(300);
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        CropActivity crop = RelationSteps.open(from, CropActivity.class);
        tap(crop.findViewById(R.id.crop_confirm));
        handBack(from, started, crop);
    }

    /** A video dynamic of the user on the backend (as Dynamic/addNew with a video stores one): the
     * thumbnail and the video under the user's dynamic folder, the layout the player asks for
     * (ImageUrlUtil.getDynamicVideoUrl). Returns the post. */
    public static Store.Post videoPost(Store.User u, byte[] video) throws Exception {
        Store store = AppRun.backend().store();
        String base = AppRun.backend().baseUrl();
        synchronized (store) {
            Store.Post p = new Store.Post();
            p.did = store.nextId();
            p.uid = u.uid;
            p.type = 3;
            p.content = "my video";
            p.time = System.currentTimeMillis();
            String dir = Store.md5(u.uid);
            String file = "dynamic/" + dir.substring(0, 2) + "/" + dir.substring(2, 4) + "/"
                    + Store.md5("video/" + p.did);
            store.files.put(file + ".jpg", new Store.StoredFile("image/jpeg",
                    java.nio.file.Files.readAllBytes(photo(0x804020).toPath())));
            store.files.put(file + ".mp4", new Store.StoredFile("video/mp4", video));
            p.files.add(base + file + ".jpg");
            p.videoUrl = base + file + ".mp4";
            store.posts.put(p.did, p);
            return p;
        }
    }

    /** The device has a back and a front camera (Robolectric's camera shadow) and may use them. */
    public static void cameras() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        android.hardware.Camera.CameraInfo front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        for (int id = 0; id < 2; id++) {
            // a low-quality profile: 3gp, H.263 176x144 at 15 fps, AMR-NB mono
            org.robolectric.shadows.ShadowCamcorderProfile.addProfile(id, android.media.CamcorderProfile.QUALITY_LOW,
                    org.robolectric.shadows.ShadowCamcorderProfile.createProfile(30, android.media.CamcorderProfile.QUALITY_LOW,
                            1, 1, 192000, 15, 176, 144, 1, 12200, 8000, 1));
        }
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Plays the camera's part for a recorder screen: Robolectric's MediaRecorder writes no file,
     * so each segment the recorder started gets what a recorder writes, an MP4 with a sound
     * track (AAC frames in ADTS, 44.1 kHz mono) of about the given seconds.
     */
    public static void writeSegments(Activity recorder, double seconds) throws Exception {
        java.lang.reflect.Field f = recorder.getClass().getDeclaredField("recorderManager");
        f.setAccessible(true);
        com.belrevex.moca.view.video.RecorderManager manager =
                (com.belrevex.moca.view.video.RecorderManager) f.get(recorder);
        AppRun.until("a segment started", () -> !manager.getVideoTempFiles().isEmpty(), 15000);
        byte[] payload = { 0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c };
        int len = 7 + payload.length;
        java.io.ByteArrayOutputStream adts = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < (int) (seconds * 44100 / 1024); i++) {
            adts.write(new byte[] { (byte) 0xff, (byte) 0xf1, 0x50, (byte) (0x40 | (len >> 11)),
                    (byte) ((len >> 3) & 0xff), (byte) (((len & 7) << 5) | 0x1f), (byte) 0xfc });
            adts.write(payload);
        }
        for (String segment : manager.getVideoTempFiles()) {
            com.googlecode.mp4parser.authoring.Movie movie = new com.googlecode.mp4parser.authoring.Movie();
            movie.addTrack(new com.googlecode.mp4parser.authoring.tracks.AACTrackImpl(
                    new com.googlecode.mp4parser.MemoryDataSourceImpl(java.nio.ByteBuffer.wrap(adts.toByteArray()))));
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(segment)) {
                new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie)
                        .writeContainer(out.getChannel());
            }
        }
    }

    /** On the authentication screen: record (countdown, 3 s with the front camera) and come back
     * with the joined video; returns its path. */
    public static String recordOn(com.belrevex.moca.view.setting.VideoSplashActivity splash) throws Exception {
        tap(splash.findViewById(R.id.unauth_button));
        Intent started = shadowOf(splash).peekNextStartedActivityForResult().intent;
        com.belrevex.moca.view.video.FastVideoAuthRecorderActivity recorder = RelationSteps.open(splash,
                com.belrevex.moca.view.video.FastVideoAuthRecorderActivity.class);
        writeSegments(recorder, 3);
        AppRun.until("the recording done", recorder::isFinishing, 15000);
        handBack(splash, started, recorder);
        return shadowOf(recorder).getResultIntent().getStringExtra("path");
    }
}
