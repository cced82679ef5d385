// Stand-in for Universal Image Loader's failure description passed to onLoadingFailed.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {
    public enum FailType { IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN }

    public FailReason(FailType type, Throwable cause) { }
}
