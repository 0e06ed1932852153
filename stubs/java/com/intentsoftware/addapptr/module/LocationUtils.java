// Stand-in for AATKit's LocationUtils: no location is known here.
package com.intentsoftware.addapptr.module;

import android.location.Location;

public class LocationUtils {
    public static Location getLocation() {
        return null;
    }
}
