// Stand-in for the Baidu map SDK's overlayutil: puts a set of overlays on a map, takes them off,
// and fits the map to them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {
    protected BaiduMap mBaiduMap;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /** The overlays this manager puts on the map, read on every addToMap. */
    public abstract List<OverlayOptions> getOverlayOptions();

    /** Takes this manager's earlier overlays off the map, then adds getOverlayOptions(). */
    public void addToMap() {
        if (mBaiduMap == null) return;
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) return;
        for (OverlayOptions o : options) {
            Overlay overlay = o == null ? null : mBaiduMap.addOverlay(o);
            if (overlay != null) overlays.add(overlay);
        }
    }

    public void removeFromMap() {
        for (Overlay o : overlays) o.remove();
        overlays.clear();
    }

    /** Centres the map on the overlays and picks a zoom that shows them all. */
    public void zoomToSpan() {
        if (mBaiduMap == null) return;
        List<LatLng> points = new ArrayList<LatLng>();
        for (Overlay o : overlays) {
            if (o instanceof Marker) points.add(((Marker) o).getPosition());
            else if (o instanceof Polyline) points.addAll(((Polyline) o).getPoints());
        }
        if (points.isEmpty()) return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        double span = Math.max(maxLat - minLat, maxLng - minLng) * 1.2;
        // about 1440 / 2^zoom degrees fit across the view
        float zoom = span <= 0 ? mBaiduMap.getMapStatus().zoom
                : (float) Math.floor(Math.log(1440 / span) / Math.log(2));
        zoom = Math.max(mBaiduMap.getMinZoomLevel(), Math.min(mBaiduMap.getMaxZoomLevel(), zoom));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(centre, zoom));
    }
}
