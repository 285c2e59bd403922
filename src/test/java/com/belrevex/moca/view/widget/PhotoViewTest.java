/*
 * Puts a 200 by 100 bitmap into the photo view of the viewer page layout, with a tap listener that
 * records each tap as "x,y". After setup, the x scale of the image matrix is saved as the fitted
 * scale, and the tests compare later scales against it. Double taps step the zoom to 1.75 and then
 * 3 times the fit and back again, while a single tap is reported once and leaves the zoom
 * unchanged.
 */
package com.belrevex.moca.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.belrevex.moca.R;
import com.belrevex.moca.testing.AppRun;
import com.belrevex.moca.view.viewimage.PhotoView;
import com.belrevex.moca.view.viewimage.PhotoViewAttacher;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo of the image viewer pages (view_image_fragment), with the tap listener the viewers
 * give it: a single tap closes the viewer, a double tap zooms.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {
    private final List<String> taps = new ArrayList<String>();
    private PhotoView photo;
    private float fitted;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.backend();
    }

    @Before
    public void viewerPage() {
        Activity host = AppRun.host(R.layout.view_image_fragment);
        photo = (PhotoView) host.findViewById(R.id.imageView);
        photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                taps.add(x + "," + y);
            }
        });
        photo.setImageDrawable(new BitmapDrawable(host.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        AppRun.idle(100);
        // Example: a view 400 px wide fits the 200 px wide bitmap at scale 2, so the zoom steps
        // below expect 3.5, then 6, then 2.
        fitted = scale();
    }

    private float scale() {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // The matrix is a 3 by 3 stored row by row in nine floats; MSCALE_X picks out its
        // horizontal scale.
        return values[Matrix.MSCALE_X];
    }

    private void doubleTap() {
        float x = photo.getWidth() / 2f;
        float y = photo.getHeight() / 2f;
        AppRun.tap(photo, x, y);
        // Only 100 ms pass between the two taps, so they count as one double tap; the longer wait
        // after lets the zoom settle before it is read.
        AppRun.idle(100);
        AppRun.tap(photo, x, y);
        AppRun.idle(500);
    }

    @Test
    public void doubleTapZoomsToMidThenMaxThenBackToFit() {
        assertEquals("the photo is fitted to the view's width", photo.getWidth() / 200f, fitted, 0.01f);
        doubleTap();
        assertEquals(1.75f, scale() / fitted, 0.01f);
        doubleTap();
        assertEquals(3f, scale() / fitted, 0.01f);
        doubleTap();
        assertEquals(1f, scale() / fitted, 0.01f);
        // No entry in taps shows that the double taps were never reported as single taps.
        assertTrue("a double tap does not close the viewer", taps.isEmpty());
    }

    @Test
    public void singleTapReportsOnce() {
        AppRun.tap(photo, 30, 40);
        // The wait gives the view time to report the single tap before the list is checked.
        AppRun.idle(500);
        assertEquals(List.of("30.0,40.0"), taps);
        assertEquals(1f, scale() / fitted, 0.01f);
    }
}
