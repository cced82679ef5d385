// Stand-in for the Baidu map SDK: something drawn on the map (marker, polyline).
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    Bundle extraInfo;

    /** Takes the overlay off its map. */
    public void remove() {
        if (map != null) map.removeOverlay(this);
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
