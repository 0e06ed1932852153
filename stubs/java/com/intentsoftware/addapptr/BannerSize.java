// Stand-in for AATKit's BannerSize (ad mediation SDK, not served); the code only passes it on.
package com.intentsoftware.addapptr;

public enum BannerSize { Banner320x53 }
