package com.peltara.fba.footaddict;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
