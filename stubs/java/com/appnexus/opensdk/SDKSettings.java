// Stand-in for the AppNexus SDK's SDKSettings (not served).
package com.appnexus.opensdk;

import android.location.Location;

public class SDKSettings {
    public static void setLocation(Location location) {
    }
}
