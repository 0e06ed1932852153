/*
 * Lists the video sources a video can come from, each with a fixed text label.
 */
package com.peltara.fba.footaddict.video;

public enum  VideoProvider {

    YOUTUBE("Youtube"),
    VINE("Vine"),
    DAILYMOTION("Dailymotion"),
    MEDIABONG("mediabong"),
    SERVER("Server");

    public String label;

    VideoProvider(String label) {
        this.label = label;
    }
}
