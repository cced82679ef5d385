// Stand-in for the Baidu map SDK: a change to apply to the map status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target; // null keeps the centre
    private final float zoom;    // NaN keeps the zoom

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus apply(MapStatus from, float min, float max) {
        float z = Float.isNaN(zoom) ? from.zoom : Math.max(min, Math.min(max, zoom));
        return new MapStatus(target != null ? target : from.target, z);
    }
}
