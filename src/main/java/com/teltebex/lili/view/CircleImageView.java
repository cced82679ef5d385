package com.teltebex.lili.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltebex.lili.R;

/**
 * Round image view (avatars). The image is centre-cropped into the circle inside the padding; the
 * scale type is ignored. An optional border is drawn around it: with civ_border_overlay it lies over
 * the image, otherwise the image shrinks by the border width. civ_fill_color paints the circle
 * under the image (transparent by default).
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private boolean mBorderOverlay = false;
	private int mFillColor = Color.TRANSPARENT;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	/** bitmap the shader was built on */
	private Bitmap mBitmap;
	private BitmapShader mShader;
	/** a drawable that is not a BitmapDrawable, and the bitmap it was drawn into */
	private Drawable mDrawnDrawable;
	private Bitmap mDrawnBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
		init();
	}

	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mFillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float outer = Math.min(w, h) / 2f;
		float inner = mBorderOverlay ? outer : outer - mBorderWidth;

		if (mFillColor != Color.TRANSPARENT) {
			mFillPaint.setColor(mFillColor);
			canvas.drawCircle(cx, cy, inner, mFillPaint);
		}

		Bitmap bitmap = getBitmap();
		if (bitmap != null && inner > 0) {
			if (bitmap != mBitmap) {
				mBitmap = bitmap;
				mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				mBitmapPaint.setShader(mShader);
			}
			// centre crop: the shorter side of the bitmap fills the circle's diameter
			float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			mShader.setLocalMatrix(mShaderMatrix);
			canvas.drawCircle(cx, cy, inner, mBitmapPaint);
		}

		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * The bitmap of the current drawable. Other drawables are drawn once into a bitmap of their
	 * intrinsic size (the view's size when they have none).
	 */
	private Bitmap getBitmap() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		if (d != mDrawnDrawable) {
			int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
			int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
			Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			d.setBounds(0, 0, bw, bh);
			d.draw(c);
			mDrawnDrawable = d;
			mDrawnBitmap = b;
		}
		return mDrawnBitmap;
	}
}
