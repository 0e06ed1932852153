package com.peltara.fba;

public class AppConstants {
    /** Id of the app's own "general" league in the leagues feed. */
    public static String generalLeagueId = "1";
    /** Colour of that league, set by LeagueParser. */
    public static String accentColor;
    /** Asset path of the icon font. */
    public static String fontPath = "fonts/fontawesome-webfont.ttf";
    /** News server, without a trailing slash. */
    public static String serverUrl = "http://127.0.0.1:8080";
    /** socket.io server of the comments and votes. */
    public static String socketUrl = "http://127.0.0.1:8081";
}
