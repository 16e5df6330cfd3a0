/*
 * Shrinks the text so it fits the view's inner width, using CalcUtils.fitTextSize to search
 * between a starting size and a quarter of it. The first positive text size seen is kept in
 * originalTextSize. onLayout fits once, when a width first exists, and every later setText refits
 * from that original size.
 */
package com.aldatix.supercalc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFontSizeTextView extends TextView {

	private float originalTextSize = 0.0f;
	private float fittedTextSize = 0.0f ;

	public AutoFontSizeTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoFontSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoFontSizeTextView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (originalTextSize == 0.0f && getTextSize() > 0.0f) {
			originalTextSize = getTextSize();
		}
		if (fittedTextSize == 0.0f && getWidth() > 0) {
			fittedTextSize = CalcUtils.fitTextSize(getText().toString(),
					getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					getTextSize(),
					getTextSize() / 4.0f,
					getTypeface());
			if (fittedTextSize > 0.0f) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedTextSize);
			}
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		if (originalTextSize == 0.0f && getTextSize() > 0.0f) {
			originalTextSize = getTextSize();
		}
		// Fitting starts from originalTextSize rather than the current size, so shorter text can
		// grow back after being shrunk. Before the first layout the width is 0, and fitting waits
		// for onLayout.
		if (originalTextSize > 0.0f && getWidth() > 0) {
			fittedTextSize = CalcUtils.fitTextSize(getText().toString(),
					getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					originalTextSize,
					originalTextSize / 4.0f,
					getTypeface());
			if (fittedTextSize > 0.0f) {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, fittedTextSize);
			}
		}
	}
}
