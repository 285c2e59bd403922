// Stand-in for the AMap SDK: the map is a plain FrameLayout with no tiles. It draws a plain ground, the
// markers of its AMap (icon at the projected point, the info window of a shown marker above it) and the
// my-location dot. Touches go to OnMapTouchListener; a drag pans the camera; a tap hits an info window,
// then a marker, else it is a map click at the tapped latitude/longitude.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.List;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "amap_stand_in_lat";
    private static final String KEY_LON = "amap_stand_in_lon";
    private static final String KEY_ZOOM = "amap_stand_in_zoom";

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        map = new AMap(this);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setClickable(true);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
            map.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LON)), savedInstanceState.getFloat(KEY_ZOOM), 0f, 0f));
        }
    }

    /**
     * onResume and onPause do nothing here, unlike the AMap MapView, where these calls resume and
     * pause the map's drawing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDouble(KEY_LAT, c.target.latitude);
        outState.putDouble(KEY_LON, c.target.longitude);
        outState.putFloat(KEY_ZOOM, c.zoom);
    }

    public void onDestroy() {
        map.destroy();
    }

    /** The view as a bitmap (at least 1x1). */
    Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xffefece6);
        Projection projection = map.getProjection();
        Location me = map.myLocation();
        if (me != null) {
            drawMyLocation(canvas, projection, me);
        }
        List<Marker> markers = map.markersSnapshot();
        for (Marker marker : markers) {
            if (marker.getPosition() != null) {
                drawMarker(canvas, projection, marker);
            }
        }
        for (Marker marker : markers) {
            if (marker.getPosition() != null && marker.isInfoWindowShown()) {
                drawInfoWindow(canvas, marker, infoWindowRect(projection, marker));
            }
        }
    }

    private void drawMyLocation(Canvas canvas, Projection projection, Location me) {
        MyLocationStyle style = map.myLocationStyle();
        Point p = projection.toScreenLocation(new LatLng(me.getLatitude(), me.getLongitude()));
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(me.getLatitude()))
                / Math.pow(2, map.getCameraPosition().zoom);
        float radius = (float) (me.getAccuracy() / metresPerPixel);
        if (radius > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, style.getStrokeWidth() * density));
            paint.setColor(style.getStrokeColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
        }
        Bitmap icon = style.getMyLocationIcon() == null ? null : style.getMyLocationIcon().getBitmap(getContext());
        if (icon != null) {
            canvas.save();
            canvas.rotate(map.myLocationRotateAngle(), p.x, p.y);
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            canvas.restore();
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xff3a8ae8);
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
    }

    private Bitmap icon(Marker marker) {
        BitmapDescriptor d = marker.getIcon();
        return d == null ? null : d.getBitmap(getContext());
    }

    /** Where the marker's image lies on screen. */
    private RectF markerRect(Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = icon(marker);
        float w = icon != null ? icon.getWidth() : 20 * density;
        float h = icon != null ? icon.getHeight() : 20 * density;
        float left = p.x - w * marker.getAnchorU();
        float top = p.y - h * marker.getAnchorV();
        return new RectF(left, top, left + w, top + h);
    }

    private void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        RectF r = markerRect(projection, marker);
        Bitmap icon = icon(marker);
        if (icon != null) {
            canvas.drawBitmap(icon, r.left, r.top, null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffe84a3a);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        }
    }

    private String infoText(Marker marker) {
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        String snippet = marker.getSnippet();
        return snippet == null || snippet.length() == 0 ? title : title + "\n" + snippet;
    }

    /** The info window: a box centred above the marker's image, one text line per title and snippet. */
    private RectF infoWindowRect(Projection projection, Marker marker) {
        RectF m = markerRect(projection, marker);
        paint.setTextSize(14 * density);
        float width = 0;
        String[] lines = infoText(marker).split("\n");
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        float pad = 8 * density;
        float w = width + 2 * pad;
        float h = lines.length * paint.getFontSpacing() + 2 * pad;
        return new RectF(m.centerX() - w / 2, m.top - h, m.centerX() + w / 2, m.top);
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, RectF r) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(r, 4 * density, 4 * density, paint);
        paint.setColor(0xff333333);
        paint.setTextSize(14 * density);
        float y = r.top + 8 * density - paint.ascent();
        for (String line : infoText(marker).split("\n")) {
            canvas.drawText(line, r.left + 8 * density, y, paint);
            y += paint.getFontSpacing();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AMap.OnMapTouchListener touch = map.mapTouchListener;
        if (touch != null) {
            touch.onTouch(event);
        }
        // Only a one-finger drag and a tap are handled here, so pinch zoom, double-tap zoom and
        // rotate or tilt gestures do nothing, unlike the AMap map view, which handles them.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    pan(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.cameraMoveFinished();
                } else {
                    tap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.cameraMoveFinished();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pan(float dx, float dy) {
        Projection projection = map.getProjection();
        LatLng target = projection.fromScreenLocation(
                new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
        CameraPosition c = map.getCameraPosition();
        CameraPosition moved = new CameraPosition(target, c.zoom, c.tilt, c.bearing);
        map.setCameraQuietly(moved);
    }

    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markersSnapshot();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() != null && marker.isInfoWindowShown()
                    && infoWindowRect(projection, marker).contains(x, y)) {
                AMap.OnInfoWindowClickListener l = map.infoWindowClickListener;
                if (l != null) {
                    l.onInfoWindowClick(marker);
                }
                return;
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() != null && markerRect(projection, marker).contains(x, y)) {
                AMap.OnMarkerClickListener l = map.markerClickListener;
                boolean handled = l != null && l.onMarkerClick(marker);
                if (!handled && marker.getTitle() != null) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        AMap.OnMapClickListener l = map.mapClickListener;
        if (l != null) {
            l.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }
}
