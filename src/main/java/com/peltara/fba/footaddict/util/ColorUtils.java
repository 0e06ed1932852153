/*
 * Turns colour strings from events and settings into Android colour ints, falling back to a green
 * resource. Also picks a readable text colour and animates or tints the system bars and images.
 */
package com.peltara.fba.footaddict.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.peltara.fba.footaddict.model.Event;
import com.peltara.fba.rugbyaddict.R;

public class ColorUtils {

    /**
     * Uses the event's colour unless the event or its colour is null, empty, or one of two
     * near-white values; in those cases it uses green_menu_background. Color.parseColor throws
     * IllegalArgumentException on any other string it cannot parse.
     */
    public static int getMenuColor(Context context, Event event) {
        return event != null && event.getColor() != null &&
                !event.getColor().isEmpty() && !event.getColor().equals("#ffffff") && !event.getColor().equals("#fefefe")
                ? Color.parseColor(event.getColor()) : ContextCompat.getColor(context, R.color.green_menu_background);
    }

    /**
     * Applies the same rule as getMenuColor to a bare colour string.
     */
    public static int getColorOrDefault(Context context, String color) {
        return color != null &&
                !color.isEmpty() && !color.equals("#ffffff") && !color.equals("#fefefe")
                ? Color.parseColor(color) : ContextCompat.getColor(context, R.color.green_menu_background);
    }

    public static String getReadableTextColor(String color) {
        String grey = "#7C7C7C";

        if (color == null) {
            return grey;
        }

        int c = Color.parseColor(color);

        // Darkness is one minus the weighted luma scaled to 0..1. For #FFFF00 it is 1 - (0.299*255
        // + 0.587*255)/255 = 0.114, so yellow is kept, while #FFFFFF gives 0.
        double darkness = 1 - (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255;

        // very bright colors fall back to grey
        if (darkness < 0.1) {
            return grey;
        } else {
            return color;
        }
    }

    /**
     * Runs a 200 ms animation from 0 to 1 and paints the blend on both the status and navigation
     * bars on each frame. Before Lollipop the animation still runs but changes nothing.
     */
    public static void animateStatusBarColor(final Activity activity, final int fromColor, final int toColor) {
        ValueAnimator colorAnimation = ValueAnimator.ofFloat(0f, 1f);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float position = animator.getAnimatedFraction();
                int blended = blendColors(fromColor, toColor, position);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(blended);
                    activity.getWindow().setNavigationBarColor(blended);
                }
            }
        });
        colorAnimation.setDuration(200).start();
    }

    /**
     * Blends each channel linearly, where ratio 0 gives from and ratio 1 gives to. The cast
     * truncates, so black to white at 0.5 gives 127, and alpha is dropped because Color.rgb
     * returns an opaque colour.
     */
    private static int blendColors(int from, int to, float ratio) {
        float inverseRatio = 1f - ratio;
        float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
        float v = Color.green(to) * ratio + Color.green(from) * inverseRatio;
        float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;
        return Color.rgb((int) r, (int) v, (int) b);
    }

    public static void tintImage(ImageView imageView, Context context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageTintList(ColorStateList.valueOf(color));
        } else {
            imageView.setColorFilter(color);
        }
    }
}
