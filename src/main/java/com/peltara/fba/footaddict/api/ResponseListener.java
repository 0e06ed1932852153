package com.peltara.fba.footaddict.api;

import com.peltara.fba.footaddict.model.Payload;

/**
 * Result of a request, on the main thread.
 */
public interface ResponseListener {
    void onResponse(Payload payload);

    void onSuccess(Payload payload);
}
