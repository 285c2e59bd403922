package com.belrevex.moca.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.testing.GalleryProvider;
import com.belrevex.moca.testing.MomentSteps;
import com.belrevex.moca.view.find.FrindRingActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** J42: publish a post with photos from the friend circle; the backend stores it and it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h4000dp")
public class PublishTest {
    private static BackendServer backend;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @BeforeClass
    public static void servers() throws Exception {
        backend = AppRun.backend();
    }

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

    @Test
    public void photosChosenInTheAlbumArePublished() throws Exception {
        GalleryProvider gallery = GalleryProvider.install();
        gallery.add(photo("a.jpg", 0xffff0000));
        gallery.add(photo("b.jpg", 0xff00ff00));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Store.User me = MomentSteps.loggedIn("Publisher");

        Activity meTab = MomentSteps.meTab();
        View ring = MomentSteps.clickable(MomentSteps.withText(meTab, meTab.getString(R.string.me_ring)));
        FrindRingActivity ringScreen = MomentSteps.follow(meTab, ring, FrindRingActivity.class);
        AppRun.until(() -> backend.requestLog().contains("moca/moment/circle"), 10000);
        PublishDialogActivity chooser = MomentSteps.follow(ringScreen,
                MomentSteps.clickable(MomentSteps.withText(ringScreen, "发布")), PublishDialogActivity.class);
        AlbumActivity album = MomentSteps.follow(chooser, MomentSteps.withText(chooser, "从相册选择"), AlbumActivity.class);
        android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.myGrid);
        AppRun.until(() -> grid.getChildCount() == 3, 10000); // the camera cell, then the photos
        for (int i = 1; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.cb_pic).performClick();
        }
        DynamicIssueActivity editor = MomentSteps.follow(album, album.findViewById(R.id.ok_button), DynamicIssueActivity.class);
        ((EditText) editor.findViewById(R.id.edittext_content)).setText("two colours");
        MomentSteps.withText(editor, "发布").performClick();
        Intent service = shadowOf(editor).getNextStartedService();
        while (service != null && !DynamicIssueService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(editor).getNextStartedService();
        }
        Robolectric.buildService(DynamicIssueService.class, service).create().startCommand(0, 1);
        AppRun.until(() -> backend.store().latestPost(me.uid) != null, 15000);

        Store.Post p = backend.store().latestPost(me.uid);
        assertEquals("two colours", p.content);
        assertEquals(2, p.files.size());
        for (String url : p.files) {
            byte[] jpeg = backend.store().files.get(url.substring(backend.baseUrl().length())).bytes;
            assertTrue(url, (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
        }
        AppRun.until(() -> AppRun.texts(ringScreen).contains("two colours"), 10000);
        assertTrue(AppRun.texts(ringScreen), AppRun.texts(ringScreen).contains("two colours"));
    }

    /** The album goes on only with a photo picked. */
    @Test
    public void albumAsksForAPhotoBeforeGoingOn() throws Exception {
        GalleryProvider.install();
        MomentSteps.loggedIn("Picker");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class);
        pick.setFlags(AlbumActivity.FROM_DIALOG);
        AlbumActivity album = AppRun.start(AlbumActivity.class, pick);
        AppRun.settle(300);
        album.findViewById(R.id.ok_button).performClick();
        assertEquals("请选择至少一张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
    }

    /** An upload the backend refuses stays on the phone, offered for sending again. */
    @Test
    public void aRefusedUploadIsKeptForResending() throws Exception {
        Store.User me = MomentSteps.loggedIn("Refused");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), DynamicIssueActivity.class);
        edit.putStringArrayListExtra("dataList", new ArrayList<String>(Arrays.asList(photo("c.jpg", 0xff0000ff).getPath())));
        edit.putExtra("type", 1);
        DynamicIssueActivity editor = AppRun.start(DynamicIssueActivity.class, edit);
        ((EditText) editor.findViewById(R.id.edittext_content)).setText("not today");
        MomentSteps.withText(editor, "发布").performClick();
        Intent service = shadowOf(editor).getNextStartedService();
        while (!DynamicIssueService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(editor).getNextStartedService();
        }
        backend.answerOnce("moca/Dynamic/addNew", "{\"result\":-4,\"msg\":\"refused\",\"data\":null}");
        int before = backend.requestLog().size();
        Robolectric.buildService(DynamicIssueService.class, service).create().startCommand(0, 1);
        AppRun.until(() -> backend.requestLog().subList(before, backend.requestLog().size()).contains("moca/dynamic/addnew"), 15000);
        AppRun.settle(1000);
        assertNull(backend.store().latestPost(me.uid));

        Activity meTab = MomentSteps.meTab();
        View ring = MomentSteps.clickable(MomentSteps.withText(meTab, meTab.getString(R.string.me_ring)));
        FrindRingActivity ringScreen = MomentSteps.follow(meTab, ring, FrindRingActivity.class);
        AppRun.until(() -> AppRun.texts(ringScreen).contains("not today"), 10000);
        String shown = AppRun.texts(ringScreen);
        assertTrue(shown, shown.contains("not today") && shown.contains("重新发送"));
    }
}
