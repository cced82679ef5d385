// Stand-in for the Baidu map SDK: the description of a polyline (used by overlayutil).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;

    public PolylineOptions points(List<LatLng> points) {
        if (points == null || points.size() < 2) throw new IllegalArgumentException("a polyline needs at least 2 points");
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    @Override
    Overlay build() {
        if (points == null) throw new IllegalStateException("polyline's points can not be null");
        return new Polyline(points);
    }
}
