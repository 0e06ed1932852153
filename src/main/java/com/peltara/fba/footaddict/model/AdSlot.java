package com.peltara.fba.footaddict.model;

import com.intentsoftware.addapptr.ad.NativeAdData;

/**
 * A native ad and the list position it was first shown at.
 */
public class AdSlot {
    public NativeAdData ad;
    public int position;

    public AdSlot(NativeAdData ad, int position) {
        this.ad = ad;
        this.position = position;
    }
}
