// Stand-in for the Baidu map SDK: the map view. A FrameLayout with the children of the real one:
// 0 the map surface, 1 the logo, 2 the scale bar, 3 the zoom controls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ZoomControls;

public class MapView extends android.widget.FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        View surface = new View(context);
        // A plain coloured view stands where the SDK draws map tiles, so nothing is rendered.
        surface.setBackgroundColor(Color.rgb(0xEC, 0xE8, 0xDF));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View logo = new View(context);
        addView(logo, new LayoutParams((int) (60 * dp), (int) (20 * dp), Gravity.BOTTOM | Gravity.LEFT));
        View scale = new View(context);
        LayoutParams lp = new LayoutParams((int) (60 * dp), (int) (12 * dp), Gravity.BOTTOM | Gravity.LEFT);
        lp.bottomMargin = (int) (24 * dp);
        addView(scale, lp);
        ZoomControls zoom = new ZoomControls(context);
        zoom.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
            }
        });
        zoom.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
            }
        });
        addView(zoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This body is empty, unlike the SDK's MapView, which resumes map rendering here and pauses it
     * in onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.surfaceReady();
    }
}
