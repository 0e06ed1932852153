/*
 * Animates a view's height between zero and its natural height to expand or collapse it in place,
 * with one variant that scrolls a ListView once the expansion ends. Each method uses an anonymous
 * Animation that rewrites the view's layout params height on every frame and requests a layout.
 * Each duration is set from the pixel height divided by density, so the speed in dp stays about
 * the same across screens.
 */
package com.peltara.fba.footaddict.animation;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;

public class ExpandCollapseAnimator {
    /**
     * Measures the natural height first, then sets the height to 0 before making the view visible,
     * so the first drawn frame has zero height.
     */
    public static void expand(final View v) {
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT rather than the measured
                // pixels, so the view can still follow later changes in its content.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // about 3dp/ms
        a.setDuration((int)(targetHeight / 3 / v.getContext().getResources().getDisplayMetrics().density));
        // With targetHeight 600 px and density 2, the integer step 600 / 3 gives 200 and 200 / 2.0
        // gives 100 ms; a height of 0 gives a zero duration.
        v.startAnimation(a);
    }

    /**
     * Same growth as expand, then the ListView scrolls; density comes from the caller and sets
     * only the scroll distance, while the duration still uses the view's display density.
     */
    public static void expandAndScroll(final View v, final ListView list, final int position, final float density) {
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after the expansion ends. For example, a density of 0.5 scrolls
                // 90 px over 500 ms.
                int distance = (int)(180.0F * density);
                list.smoothScrollBy(distance, 500);
            }
        });

        // about 3dp/ms
        a.setDuration((int)(targetHeight / 3 / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // Starts from the current measured height, so the view must already have been measured;
        // unlike expand, this does not measure again.
        final int targetHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view with GONE instead of setting height 0, which
                // leaves the height param at the last in-between value; expand resets it to 0
                // before growing again.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = targetHeight - (int)(targetHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // about 3dp/ms
        a.setDuration((int)(targetHeight / 3 / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }
}
