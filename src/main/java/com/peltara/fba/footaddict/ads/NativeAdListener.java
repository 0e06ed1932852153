/*
 * Receives fills and empty fills of the native placement from AdManager.
 */
package com.peltara.fba.footaddict.ads;

public interface NativeAdListener {
    void onAdFetched();
    void onAdFetchFailed();
}
