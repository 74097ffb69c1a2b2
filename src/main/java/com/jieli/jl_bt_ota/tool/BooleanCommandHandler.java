/*
 * Turns a command reply into a Boolean result with a handler whose check always passes and whose
 * parse always yields true, so the callback receives true whenever the reply status is 0.
 */
package com.jieli.jl_bt_ota.tool;

import com.jieli.jl_bt_ota.interfaces.ResultCallback;
import com.jieli.jl_bt_ota.interfaces.handler.ResultHandler;
import com.jieli.jl_bt_ota.model.base.CommandBase;

public class BooleanCommandHandler extends CommandResultHandler<Boolean> {
    public BooleanCommandHandler(String innerTag, ResultCallback<Boolean> callback) {
        super(innerTag, callback, new ResultHandler<Boolean>() {
            @Override
            public int checkResult(CommandBase cmd) {
                return 0;
            }

            @Override
            public Boolean parse(CommandBase cmd) {
                return Boolean.TRUE;
            }
        });
    }
}
