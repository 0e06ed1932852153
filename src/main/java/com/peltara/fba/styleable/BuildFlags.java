package com.peltara.fba.styleable;

public class BuildFlags {
    /** Id of the one club of a ONE_CLUB build; none in this CLUBS build. */
    public static String buildFlavor;
}
