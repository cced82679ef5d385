package com.teltebex.lili.imageselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Crop view: the image under a square frame in the middle, the rest dimmed. Pinch scales the image
 * and one finger moves it; the image always covers the frame. clip() returns the pixels inside the
 * frame, at screen size.
 */
public class ClipImageLayout extends RelativeLayout {

	/** gap between the frame and the left and right edges, in dp */
	private static final int FRAME_MARGIN_DP = 20;

	private final ImageView mImageView;
	private final Matrix mMatrix = new Matrix();
	private final RectF mFrame = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private Bitmap mBitmap;
	private float mLastX, mLastY;
	private int mLastPointerCount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	/**
	 * Shows bitmap, scaled so its shorter side fills the frame and centred on it.
	 */
	public void updateZoomImageView(Bitmap bitmap) {
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
		resetMatrix();
	}

	/**
	 * The part of the image inside the frame, as a new bitmap the size of the frame.
	 */
	public Bitmap clip() {
		Bitmap out = Bitmap.createBitmap((int) mFrame.width(), (int) mFrame.height(), Bitmap.Config.ARGB_8888);
		if (mBitmap != null) {
			Canvas canvas = new Canvas(out);
			canvas.translate(-mFrame.left, -mFrame.top);
			canvas.drawBitmap(mBitmap, mMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FRAME_MARGIN_DP,
				getResources().getDisplayMetrics());
		float side = Math.max(1, Math.min(w, h) - 2 * margin);
		mFrame.set((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f);
		resetMatrix();
	}

	private void resetMatrix() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2f,
				mFrame.centerY() - mBitmap.getHeight() * scale / 2f);
		mImageView.setImageMatrix(mMatrix);
	}

	/**
	 * Keeps the frame covered (scaling up and moving back as needed), then shows the matrix.
	 */
	private void applyMatrix() {
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		float minScale = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
		if (minScale > 1) {
			mMatrix.postScale(minScale, minScale, mFrame.centerX(), mFrame.centerY());
			r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(r);
		}
		float dx = r.left > mFrame.left ? mFrame.left - r.left : (r.right < mFrame.right ? mFrame.right - r.right : 0);
		float dy = r.top > mFrame.top ? mFrame.top - r.top : (r.bottom < mFrame.bottom ? mFrame.bottom - r.bottom : 0);
		mMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		// the drag follows the mean of the fingers; a change in their number restarts it
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointerCount) {
			mLastPointerCount = count;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			applyMatrix();
		}
		mLastX = x;
		mLastY = y;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mLastPointerCount = 0;
		}
		return true;
	}

	/**
	 * Dims everything outside the frame and outlines the frame in white.
	 */
	private class FrameView extends View {
		private final Paint mShade = new Paint();
		private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);

		FrameView(Context context) {
			super(context);
			mShade.setColor(0xaa000000);
			mLine.setColor(Color.WHITE);
			mLine.setStyle(Paint.Style.STROKE);
			mLine.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					getResources().getDisplayMetrics()));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth();
			int h = getHeight();
			canvas.drawRect(0, 0, w, mFrame.top, mShade);
			canvas.drawRect(0, mFrame.bottom, w, h, mShade);
			canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShade);
			canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShade);
			canvas.drawRect(mFrame, mLine);
		}
	}
}
