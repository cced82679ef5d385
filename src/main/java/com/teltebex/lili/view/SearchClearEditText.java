package com.teltebex.lili.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.teltebex.lili.R;

/**
 * Search box with a clear button: the right compound drawable (from the layout, or home_cancle when
 * the layout sets none) shows while there is text, and a touch on it empties the box. Each text
 * change is passed on to the registered AfterTextChanged.
 */
public class SearchClearEditText extends EditText {

	private Drawable mClearDrawable;
	private AfterTextChanged mAfterTextChanged = null;

	public SearchClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.home_cancle);
		}
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(getText().length() > 0);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setClearIconVisible(s.length() > 0);
				if (mAfterTextChanged != null) {
					mAfterTextChanged.onAfterTextChanged(s);
				}
			}
		});
	}

	/**
	 * Replaces the listener; null removes it.
	 */
	public void registerAfterTextChanged(AfterTextChanged afterTextChanged) {
		mAfterTextChanged = afterTextChanged;
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch released over the clear icon (the right edge, inside the padding) empties the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int right = getWidth() - getPaddingRight();
			if (event.getX() <= right && event.getX() >= right - mClearDrawable.getBounds().width()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	public interface AfterTextChanged {
		void onAfterTextChanged(Editable s);
	}
}
