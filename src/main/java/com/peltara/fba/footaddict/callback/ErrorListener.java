package com.peltara.fba.footaddict.callback;

/**
 * Result of loading a news page: onNewsLoaded() when loaded, onError(message) on failure.
 */
public interface ErrorListener {
    void onNewsLoaded();

    void onError(String message);

    void showProgress();

    void hideProgress();
}
