// Stand-in for the Baidu search SDK: one driving route, a line of points from start to end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class DrivingRouteLine {
    private final List<LatLng> points;

    DrivingRouteLine(List<LatLng> points) {
        this.points = Collections.unmodifiableList(points);
    }

    /** The route's points, the start first and the end last. */
    public List<LatLng> getPoints() {
        return points;
    }
}
