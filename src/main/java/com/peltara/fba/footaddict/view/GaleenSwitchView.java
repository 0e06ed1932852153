/*
 * An ImageView that acts as a two-state switch, showing one drawable when checked and another when
 * not. A click flips the state, swaps the image and notifies an optional OnToggleListener. The
 * drawables and the initial state come from XML attributes when present, and otherwise from the
 * built-in on and off drawables.
 */
package com.peltara.fba.footaddict.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.peltara.fba.rugbyaddict.R;
import com.peltara.fba.shared.SharedResources.Styleables;

public class GaleenSwitchView extends ImageView {

    private boolean checked = false;
    private Drawable imgOff;
    private Drawable imgOn;
    private OnToggleListener toggleListener = null;

    public GaleenSwitchView(Context context) {
        super(context);
        init(context, null);
    }

    public GaleenSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GaleenSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GaleenSwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if(attrs != null){
            // Indices are positions in the Styleables.GaleenSwitchView array: 0 is read as the off
            // drawable, 1 as the on drawable, and 2 as the initial checked flag, which defaults to
            // false.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.GaleenSwitchView, 0, 0);
            try {
                imgOn = a.getDrawable(1);
                imgOff = a.getDrawable(0);
                checked = a.getBoolean(2, false);
            } finally {
                // Recycling in finally releases the TypedArray even if one of the reads throws.
                a.recycle();
            }
        }

        // These fallbacks cover both a missing attribute and construction from code, where attrs
        // is null.
        if(imgOff == null)
            imgOff = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.off_button);

        if(imgOn == null)
            imgOn = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.on_button);

        // Shows the image for the initial state before any click happens.
        updateImage();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener runs, so onToggle receives the new value.
                checked = !checked;
                updateImage();

                if (toggleListener != null) {
                    toggleListener.onToggle(v, checked);
                }
            }
        });
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        // Store the inverse so that the simulated click toggles to the requested state and notifies the listener
        this.checked = !checked;
        performClick();
    }

    /**
     * setImgOn and setImgOff only store the drawable, so this must be called afterwards for a
     * replaced drawable to appear.
     */
    public void updateImage() {
        if (checked)
            setImageDrawable(imgOn);
        else
            setImageDrawable(imgOff);
    }

    public OnToggleListener getOnToggleListener() {
        return toggleListener;
    }

    public void setOnToggleListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    public Drawable getImgOff() {
        return imgOff;
    }

    public void setImgOff(Drawable imgOff) {
        this.imgOff = imgOff;
    }

    public Drawable getImgOn() {
        return imgOn;
    }

    public void setImgOn(Drawable imgOn) {
        this.imgOn = imgOn;
    }

    public static interface OnToggleListener {
        void onToggle(View v, boolean checked);
    }

}
