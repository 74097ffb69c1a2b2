/*
 * Two-step reply handling: checkResult decides whether the reply is usable, and parse then
 * extracts T.
 */
package com.jieli.jl_bt_ota.interfaces.handler;

import com.jieli.jl_bt_ota.model.base.CommandBase;

/**
 * Checks a reply (0 = usable) and reads the typed result out of it.
 */
public interface ResultHandler<T> {
    int checkResult(CommandBase cmd);

    T parse(CommandBase cmd);
}
