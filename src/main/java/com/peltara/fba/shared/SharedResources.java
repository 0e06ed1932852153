/*
 * Re-exports two styleable attribute arrays from the app's R class so that shared code can reach
 * them.
 */
package com.peltara.fba.shared;

import com.peltara.fba.rugbyaddict.R;

public final class SharedResources {
    public static final class Styleables {
        public static final int[] GaleenSwitchView = R.styleable.GaleenSwitchView;
        public static final int[] SettingsNotificationRow = R.styleable.SettingsNotificationRow;
    }
}
