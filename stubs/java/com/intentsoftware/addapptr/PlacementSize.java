// Stand-in for AATKit's PlacementSize (ad mediation SDK, not served), under the package the code names.
package com.intentsoftware.addapptr;

public enum PlacementSize { Banner320x53, Banner300x250, Fullscreen, Native }
