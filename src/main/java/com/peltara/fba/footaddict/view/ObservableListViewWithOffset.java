package com.peltara.fba.footaddict.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

public class ObservableListViewWithOffset extends ObservableListView {
    public ObservableListViewWithOffset(Context context) {
        super(context);
    }

    public ObservableListViewWithOffset(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public ObservableListViewWithOffset(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    /**
     * Widens the protected View method to public so code outside the view can read the list's
     * vertical scroll offset. The behaviour is unchanged.
     */
    @Override
    public int computeVerticalScrollOffset () {
        return super.computeVerticalScrollOffset();

    }
}
