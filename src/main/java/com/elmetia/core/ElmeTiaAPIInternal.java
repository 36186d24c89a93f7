package com.elmetia.core;

import com.elmetia.open.KTError;

/** Listener types of the SDK's internal account API. */
public class ElmeTiaAPIInternal {

    public interface OnResetPasswordListener {
        void onResetPasswordResult(boolean success, String email, KTError error);
    }
}
