// Stand-in for the Baidu map SDK: an overlay icon (holds the view it was made from, if any, so a run
// can read what the map shows).
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
