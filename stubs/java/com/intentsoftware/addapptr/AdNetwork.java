// Stand-in for AATKit's AdNetwork (ad mediation SDK, not served), under the package the code names.
package com.intentsoftware.addapptr;

public enum AdNetwork { ADMOB, DFP }
