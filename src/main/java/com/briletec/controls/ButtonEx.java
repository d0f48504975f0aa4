package com.briletec.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button with the font attribute of TextViewEx.
 */
public class ButtonEx extends Button {

	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextViewEx.setFont(this, attrs);
	}

}
