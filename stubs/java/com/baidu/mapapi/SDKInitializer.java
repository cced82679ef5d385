// Stand-in for the Baidu map SDK: SDK initialisation (there is nothing to set up).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context ctx) {
    }
}
