package com.peltara.fba.footaddict.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A side menu over the activity content, on the left (mode 0) or the right (mode 1), with the call
 * shape of the common SlidingMenu library. It wraps the content: closed, it passes every touch on,
 * except a swipe from its screen edge, which opens it. Open, it dims the content; a tap there or
 * showContent() closes it.
 */
public class SlidingMenuLollilop extends RelativeLayout {

    public interface OnOpenListener {
        /**
         * slidingState is the mode (side) of the menu that opened.
         */
        void onOpen(int slidingState);
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View fade;
    private LinearLayout behind;
    private View shadow;
    private int mode;
    private int behindOffset;
    private boolean slidingEnabled = true;
    private boolean showing;
    private float downX;
    private boolean fromEdge;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenuLollilop(Activity activity) {
        super(activity);
        fade = new View(activity);
        fade.setBackgroundColor(Color.BLACK);
        fade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind = new LinearLayout(activity);
        shadow = new View(activity);
        behind.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMenuVisible(false);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Only the margin mode (0), the one used, is supported: a swipe that starts within the behind
     * offset of the menu's screen edge opens the menu.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    /**
     * The width of content left visible beside the open menu.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /**
     * How dark the content gets behind the open menu, from 0 to 1.
     */
    public void setFadeDegree(float degree) {
        fade.setAlpha(degree);
    }

    /**
     * Takes the activity's content view beneath the menu and puts itself in its place, so a second
     * menu wraps the first. Both slide styles are treated alike.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View above = content.getChildAt(0);
        content.removeView(above);
        addView(above, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Call after setMode and setBehindOffsetRes. The menu's shadow falls on the content side.
     */
    public void setMenu(int layoutResId) {
        View menu = LayoutInflater.from(getContext()).inflate(layoutResId, behind, false);
        // Taps on the menu's empty parts must not reach the dimmed content, which would close it.
        menu.setClickable(true);
        behind.addView(menu, mode == 0 ? 0 : 1, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        behind.setPadding(mode == 0 ? 0 : behindOffset, 0, mode == 0 ? behindOffset : 0, 0);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Disabling stops the edge swipe from opening the menu; it does not close an open one.
     */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showMenu() {
        if (!showing) {
            setMenuVisible(true);
            if (openListener != null) {
                openListener.onOpen(mode);
            }
        }
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Closes the menu. The close listener is told only when the menu was open.
     */
    public void showContent() {
        if (showing) {
            setMenuVisible(false);
            if (closeListener != null) {
                closeListener.onClose();
            }
        }
    }

    private void setMenuVisible(boolean visible) {
        showing = visible;
        fade.setVisibility(visible ? VISIBLE : GONE);
        behind.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipe(event);
    }

    /**
     * Also follows a gesture that started at the edge where no content view took the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipe(event) || fromEdge;
    }

    /**
     * True when the gesture opened the menu: it started within the behind offset of the menu's
     * screen edge while the menu was closed and sliding enabled, and moved inwards past the touch
     * slop.
     */
    private boolean swipe(MotionEvent event) {
        float x = event.getX();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = x;
            fromEdge = slidingEnabled && !showing && (mode == 0 ? x < behindOffset : x > getWidth() - behindOffset);
        } else if (fromEdge && !showing && event.getActionMasked() == MotionEvent.ACTION_MOVE
                && (mode == 0 ? x - downX : downX - x) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            showMenu();
            return true;
        }
        return false;
    }
}
