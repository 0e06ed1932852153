/*
 * A settings row that inflates its own layout of logo, title, right-hand image and divider line.
 * It keeps a checked state, shown through the right image's selected flag and the title colour. A
 * click toggles the row when canSelect is true, and otherwise reports onLockedClick. setChecked
 * notifies the OnRowEventListener and passes along the row's type and sourcePosition.
 * setCheckedQuietly only redraws.
 */
package com.peltara.fba.footaddict.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.peltara.fba.footaddict.util.CircleTransform;
import com.peltara.fba.rugbyaddict.R;
import com.peltara.fba.shared.SharedResources.Styleables;

public class SettingsNotificationRow extends LinearLayout {
    ImageView logo;
    ImageView rightImage;
    TextView titleView;
    OnRowEventListener listener;
    Context context;
    /**
     * type and sourcePosition are integers set by the owner. Inside the row they are only echoed
     * back through onCheckedChanged and the getters.
     */
    int type;
    int sourcePosition;
    View line;
    boolean canSelect = true;
    /**
     * Starts true, but init does not call refreshAppearance. Until setChecked, setCheckedQuietly
     * or refreshAppearance runs, the row looks however the layout defines it.
     */
    boolean checked = true;

    public interface OnRowEventListener {
        void onLockedClick();

        void onCheckedChanged(View view, boolean checked, int type, int sourcePosition);
    }

    public SettingsNotificationRow(Context context) {
        super(context);
        this.init(context, null);
    }

    public SettingsNotificationRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public SettingsNotificationRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingsNotificationRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this LinearLayout as root, so the child views can be found on this view
        // right afterwards.
        infalInflater.inflate(R.layout.settings_notification_row, this);
        this.logo = (ImageView) this.findViewById(R.id.ivLogo);
        this.rightImage = (ImageView) this.findViewById(R.id.rightImage);
        this.titleView = (TextView) this.findViewById(R.id.tvTitle);
        this.line = this.findViewById(R.id.line);

        if (attrs != null) {
            // Only index 0 is read, and it is used as the title text.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.SettingsNotificationRow, 0, 0);

            try {
                String text = a.getString(0);
                this.titleView.setText(text);
            } finally {
                a.recycle();
            }
        }

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selectable row toggles itself and reports the change. A non-selectable row
                // only forwards the click through onLockedClick and leaves checked untouched.
                if (SettingsNotificationRow.this.canSelect) {
                    SettingsNotificationRow.this.setChecked(!SettingsNotificationRow.this.checked);
                } else if (SettingsNotificationRow.this.listener != null) {
                    SettingsNotificationRow.this.listener.onLockedClick();
                }

            }
        });
    }

    /**
     * The listener is notified even when check equals the current state. To restore a state
     * without firing events, use setCheckedQuietly.
     */
    public void setChecked(boolean check) {
        this.checked = check;
        this.refreshAppearance();
        if (this.listener != null) {
            this.listener.onCheckedChanged(this, check, this.type, this.sourcePosition);
        }

    }

    public void refreshAppearance() {
        // Checked shows the title in text_dark and sets the right image selected. Unchecked uses
        // text_light and clears the selection.
        this.rightImage.setSelected(this.checked);
        if (this.checked) {
            this.titleView.setTextColor(this.getResources().getColor(R.color.text_dark));
        } else {
            this.titleView.setTextColor(this.getResources().getColor(R.color.text_light));
        }

    }

    public void setCheckedQuietly(boolean check) {
        this.checked = check;
        this.refreshAppearance();
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * A null logo is ignored and the logo view keeps its current visibility. Otherwise the view is
     * made visible and Picasso loads the image into it through CircleTransform.
     */
    public void setlogo(String logo) {
        if (logo != null) {
            this.logo.setVisibility(View.VISIBLE);
            Picasso.with(this.getContext()).load(logo).transform(new CircleTransform()).into(this.logo);
        }
    }

    public OnRowEventListener getCallback() {
        return this.listener;
    }

    public void setCallback(OnRowEventListener callback) {
        this.listener = callback;
    }

    /**
     * Setting this to false makes clicks report onLockedClick instead of toggling. Calls to
     * setChecked from code still change the state and notify the listener.
     */
    public void setCanSelect(boolean can) {
        this.canSelect = can;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSourcePosition() {
        return this.sourcePosition;
    }

    public void setSourcePosition(int position) {
        this.sourcePosition = position;
    }
}
