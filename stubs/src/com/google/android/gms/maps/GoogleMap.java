/*
 * Stand-in for Google Play services Maps' GoogleMap (Maps can't be had here). It draws no tiles:
 * its plain view shows a grey field with the markers placed around the camera's target, and a
 * snapshot is that view drawn into a bitmap.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final PlainMapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(Context context) {
        view = new PlainMapView(context);
    }

    View getView() {
        return view;
    }

    /**
     * The type is only stored here and the stub's drawing never changes with it, unlike Google
     * Maps, which switches its tiles.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The stub only stores the flag, unlike Google Maps, which throws a SecurityException without
     * location permission and otherwise shows the my-location layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth() > 0 ? view.getWidth() : 256;
                int height = view.getHeight() > 0 ? view.getHeight() : 256;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                view.drawMap(new Canvas(bitmap), width, height);
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    private final class PlainMapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlainMapView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawMap(canvas, getWidth(), getHeight());
        }

        void drawMap(Canvas canvas, int width, int height) {
            canvas.drawColor(Color.rgb(229, 227, 223));
            // Plain equirectangular placement: 256 pixels span the world at zoom 0.
            double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
            paint.setColor(Color.RED);
            for (Marker marker : markers) {
                float x = (float) (width / 2 + (marker.getPosition().longitude - target.longitude) * pixelsPerDegree);
                float y = (float) (height / 2 - (marker.getPosition().latitude - target.latitude) * pixelsPerDegree);
                canvas.drawCircle(x, y, 8, paint);
            }
        }
    }
}
