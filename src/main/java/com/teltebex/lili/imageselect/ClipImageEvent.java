/*
 * Carries a cropped image posted on EventBus, both as a decoded Bitmap and as the PNG bytes it was
 * decoded from.
 */
package com.teltebex.lili.imageselect;

import android.graphics.Bitmap;

public class ClipImageEvent {
	public Bitmap mBitmap = null;
	public byte[] mByteArr = null;

	public ClipImageEvent(Bitmap bitmap, byte[] byteArray) {
		this.mBitmap = bitmap;
		this.mByteArr = byteArray;
	}

}
