package com.briletec.controls;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A single-line TextViewEx that shrinks its text size, one pixel at a time, until the text fits
 * its width. The size set in the layout is the largest it uses.
 */
public class AutoResizeTextView extends TextViewEx {

	private static final float MIN_TEXT_SIZE = 8;

	private final float maxTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		setSingleLine();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	private void resizeText(int width) {
		if (width <= 0) {
			return;
		}

		TextPaint paint = new TextPaint(getPaint());
		String text = getText().toString();
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
			size--;
			paint.setTextSize(size);
		}

		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

}
