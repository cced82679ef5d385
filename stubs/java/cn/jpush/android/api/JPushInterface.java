// Stand-in for the JPush client SDK entry point: no push connection is made. setAlias answers
// success (0) on the main thread; a push arrives as the broadcast ACTION_MESSAGE_RECEIVED with
// EXTRA_TITLE / EXTRA_MESSAGE / EXTRA_EXTRA (json), which a run or test sends itself.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean on) { }

    public static void init(Context context) { }

    public static void onResume(Context context) { }

    public static void onPause(Context context) { }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { callback.gotResult(0, newAlias, Collections.<String>emptySet()); }
        });
    }
}
