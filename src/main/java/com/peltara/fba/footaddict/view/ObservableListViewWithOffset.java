/*
 * An ObservableListView subclass whose only change concerns computeVerticalScrollOffset.
 */
package com.peltara.fba.footaddict.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class ObservableListViewWithOffset extends ObservableListView {
    public ObservableListViewWithOffset(Context context) {
        super(context);
    }

    public ObservableListViewWithOffset(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableListViewWithOffset(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Declaring this public widens the protected View method, so code outside the view can read
     * the vertical scroll offset. The value comes unchanged from super.
     */
    @Override
    public int computeVerticalScrollOffset () {
        return super.computeVerticalScrollOffset();

    }
}
