package com.peltara.fba.footaddict.callback;

/**
 * Result of loading a video page: onVideosLoaded() when loaded, onWarning(message) on failure.
 */
public interface WarningListener {
    void onVideosLoaded();

    void onWarning(String message);
}
