// Stand-in for the Baidu map SDK: the map controller. Keeps the overlays, the map status and the
// listeners; nothing is rendered. Tests and runs drive it through the "test hooks" below.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    static final float MIN_ZOOM = 3f, MAX_ZOOM = 21f;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private OnMapLoadedCallback loadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private boolean loaded, destroyed;

    BaiduMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        if (options == null || destroyed) return null;
        Overlay overlay = options.build();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /** Applies the update at once; the status-change listener hears start, change and finish
     *  afterwards on the main thread, as when the map's animation ends. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null || destroyed) return;
        final MapStatus from = status;
        final MapStatus to = update.apply(from, MIN_ZOOM, MAX_ZOOM);
        status = to;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || statusChangeListener == null) return;
                statusChangeListener.onMapStatusChangeStart(from);
                if (statusChangeListener != null) statusChangeListener.onMapStatusChange(to);
                if (statusChangeListener != null) statusChangeListener.onMapStatusChangeFinish(to);
            }
        });
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** MapView: its surface is ready (first attach to a window); onMapLoaded follows on the main thread. */
    void surfaceReady() {
        if (loaded) return;
        loaded = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && loadedCallback != null) loadedCallback.onMapLoaded();
            }
        });
    }

    void destroy() {
        destroyed = true;
        clear();
        loadedCallback = null;
        mapClickListener = null;
        markerClickListener = null;
        statusChangeListener = null;
    }

    // ---- test hooks (stand-in only) ----

    /** The overlays now on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : overlays) if (o instanceof Marker) markers.add((Marker) o);
        return markers;
    }

    /** A tap on a marker that is on the map: the marker click listener's answer, false if none. */
    public boolean performMarkerClick(Marker marker) {
        if (marker == null || !overlays.contains(marker)) throw new IllegalArgumentException("marker is not on this map");
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A tap on the map at a point that is not a marker. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A user's drag that ends with the map centred on target: start, change and finish, now. */
    public void simulateDrag(LatLng target) {
        MapStatus from = status;
        status = new MapStatus(target, from.zoom);
        if (statusChangeListener != null) statusChangeListener.onMapStatusChangeStart(from);
        if (statusChangeListener != null) statusChangeListener.onMapStatusChange(status);
        if (statusChangeListener != null) statusChangeListener.onMapStatusChangeFinish(status);
    }
}
