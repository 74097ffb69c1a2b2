package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.base.CommandBase;

/**
 * Receives the reply to a command, or the error that kept it from coming.
 */
public interface CommandCallback {
    void onResult(CommandBase cmd);

    void onError(BaseError error);
}
