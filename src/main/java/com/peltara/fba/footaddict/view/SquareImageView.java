/*
 * An ImageView whose measured height is always set equal to its measured width.
 */
package com.peltara.fba.footaddict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// ImageView measures first and then the height is replaced. A view measured at 120 wide
		// becomes 120 by 120, whatever the height spec asked for.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Set a square layout.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
