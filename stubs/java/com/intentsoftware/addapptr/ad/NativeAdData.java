// Stand-in for AATKit's NativeAdData (ad mediation SDK, not served), under the package the code names.
package com.intentsoftware.addapptr.ad;

public interface NativeAdData {
    boolean isExpired();
}
