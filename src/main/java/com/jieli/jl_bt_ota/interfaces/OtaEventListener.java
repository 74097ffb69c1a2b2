/*
 * An interface of callbacks only, with no default methods, so every implementer must supply all
 * six events, even ones it ignores. setStatus passes the device address and a flag for which
 * reconnect way applies.
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/**
 * Events of one firmware update run: notifyStart when it begins, setProgress per block,
 * notifyStop when the device has taken the whole image, notifyFinish when it was cancelled,
 * sendInfo with the error that ended it, setStatus when the device must be reconnected.
 */
public interface OtaEventListener {
    void sendInfo(BaseError error);

    void notifyStart();

    void notifyStop();

    void setProgress(int op, float progress);

    void notifyFinish();

    void setStatus(String address, boolean isNewReconnectWay);
}
