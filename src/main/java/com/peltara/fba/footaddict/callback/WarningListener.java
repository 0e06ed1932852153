package com.peltara.fba.footaddict.callback;

/**
 * Result of loading a video page: onFinish() when loaded, onWarning(message) on failure.
 */
public interface WarningListener {
    void onFinish();

    void onWarning(String message);
}
