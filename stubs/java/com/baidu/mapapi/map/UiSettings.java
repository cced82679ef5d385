// Stand-in for the Baidu map SDK: the map's gesture and control settings.
package com.baidu.mapapi.map;

public class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
