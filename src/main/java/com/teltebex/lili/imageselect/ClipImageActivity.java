/*
 * Screen that shows one picture in a ClipImageLayout and hands back the cropped part. The picture
 * comes from the launching Intent, either as a "bitmap" extra or loaded through ImageLoader from a
 * "filepath" extra. Tapping tv_use clips the layout, passes the crop through PNG bytes, finishes
 * the activity and posts a ClipImageEvent with both the bitmap and the bytes. tv_back only
 * finishes.
 */
package com.teltebex.lili.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ClipImageActivity extends Activity {

	private ClipImageLayout cil_clip;
	private TextView tv_back;
	private TextView tv_use;

	private Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgsel_ac_clipimage);
		initView();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_use = (TextView) findViewById(R.id.tv_use);
		cil_clip = (ClipImageLayout) findViewById(R.id.cil_clip);

		Intent intent = getIntent();
		if (intent != null) {
			mBitmap = intent.getParcelableExtra("bitmap");
			// 有路径时，用路径取图片
			String filePath = intent.getStringExtra("filepath");
			if(filePath != null){				
				mBitmap = ImageLoader.getInstance().loadImageSync("file://"+filePath, "file://"+filePath);
			}
			// With neither extra, or a load that returns null, the layout is left without an
			// image.
			if (mBitmap != null)
				cil_clip.updateZoomImageView(mBitmap);
		}

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_use.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = cil_clip.clip();

				// bitmap to byte[]
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless and ignores the quality value, so the bytes hold the exact
				// cropped pixels.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 注意，不能有压缩
				byte[] byteArray = baos.toByteArray();

				// byte to bitmap
				ByteArrayInputStream isBm = new ByteArrayInputStream(byteArray);
				// Decoding the bytes again gives the event a bitmap that matches mByteArr exactly,
				// separate from the one clip() returned.
				bitmap = BitmapFactory.decodeStream(isBm, null, null);

				// The activity finishes before posting, so subscribers get the event while this
				// screen is already closing.
				finish();
				EventBus.getDefault().post(new ClipImageEvent(bitmap, byteArray));
			}
		});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
