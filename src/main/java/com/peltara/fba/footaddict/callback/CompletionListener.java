package com.peltara.fba.footaddict.callback;

/**
 * Result of loading the data: onLoaded() on success, onLoadFailed(error) on failure.
 */
public interface CompletionListener {
    void onLoaded();

    void onLoadFailed(String error);
}
