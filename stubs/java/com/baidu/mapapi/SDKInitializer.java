// Stand-in for the Baidu map SDK: SDK initialisation (keeps the application context).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** Stand-in only: the context given to initialize, used to load resource icons. */
    public static Context getContext() {
        return context;
    }
}
