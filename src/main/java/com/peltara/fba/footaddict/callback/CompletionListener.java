package com.peltara.fba.footaddict.callback;

/**
 * Result of loading the data: onCancel() on success, onComplete(error) on failure.
 */
public interface CompletionListener {
    void onCancel();

    void onComplete(String error);
}
