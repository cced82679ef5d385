// Stand-in for the Umeng update SDK's update-dialog button listener (never called: no dialog shows).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
