// Stand-in for the Umeng update SDK's update-dialog button listener type (the app only passes null).
package com.umeng.update;

public interface UmengDialogButtonListener {
}
