package com.briletec.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briletec.masks.R;
import com.briletec.utils.TypefaceCache;

/**
 * A TextView whose font attribute picks a TypefaceCache font.
 */
public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(this, attrs);
	}

	/**
	 * Shared with ButtonEx. No font attribute gives TypefaceCache.Font.DEFAULT.
	 */
	static void setFont(TextView view, AttributeSet attrs) {
		Context context = view.getContext();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewEx);
		int font = a.getInt(R.styleable.TextViewEx_font, 0);
		a.recycle();

		view.setTypeface(TypefaceCache.get(context, TypefaceCache.Font.get(font)));
	}

}
