package com.elbemex.jrc.plantgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small TextView that shows a count (the fertilizer badge on the tree screen).
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Lowers the shown number by offset; text that is not a number counts as 0. */
	public void decrement(int offset) {
		int count;
		try {
			count = Integer.parseInt(getText().toString().trim());
		} catch (NumberFormatException e) {
			count = 0;
		}
		// The count can go below zero: "2" lowered by 3 shows "-1". Blank text counts as 0, so
		// lowering it by 1 also shows "-1".
		setText(String.valueOf(count - offset));
	}
}
