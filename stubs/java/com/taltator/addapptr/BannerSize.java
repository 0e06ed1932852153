// Stand-in for AATKit's BannerSize (ad mediation SDK, not served); the code only passes it on.
package com.taltator.addapptr;

public enum BannerSize { Banner320x53 }
