package com.peltara.fba.footaddict.callback;

/**
 * Result of loading a news page: onDismiss() when loaded, onError(message) on failure.
 */
public interface ErrorListener {
    void onDismiss();

    void onError(String message);

    void showProgress();

    void hideProgress();
}
