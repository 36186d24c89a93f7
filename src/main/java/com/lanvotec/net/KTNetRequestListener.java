package com.lanvotec.net;

/**
 * Gets a request's result on the main thread: the parsed model (or the answer's data) on success,
 * a com.elmetia.open.KTError on failure.
 */
public interface KTNetRequestListener {
    void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error);
}
