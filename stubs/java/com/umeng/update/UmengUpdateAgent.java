// Stand-in for the Umeng update SDK: there is no update server, so every check answers "no update"
// (UpdateStatus.No, null) to the listener, on the main thread; with no listener nothing happens.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static volatile UmengUpdateListener updateListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) { }

    public static void setUpdateCheckConfig(boolean check) { }

    public static void setDeltaUpdate(boolean delta) { }

    public static void setUpdateAutoPopup(boolean popup) { }

    public static void setUpdateListener(UmengUpdateListener listener) { updateListener = listener; }

    public static void setDownloadListener(UmengDownloadListener listener) { }

    public static void setDialogListener(UmengDialogButtonListener listener) { }

    public static void update(Context context) { answerNoUpdate(); }

    public static void forceUpdate(Context context) { answerNoUpdate(); }

    /** Nothing to show: the stand-in never reports an update. */
    public static void showUpdateDialog(Context context, UpdateResponse response) { }

    private static void answerNoUpdate() {
        final UmengUpdateListener l = updateListener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() { l.onUpdateReturned(UpdateStatus.No, null); }
        });
    }
}
