/*
 * Turns a command reply into a typed result for a caller's callback. The reply status is checked
 * first, then the supplied handler's check. Only when both are 0 is the reply parsed and
 * delivered; any other outcome becomes an error routed through onError.
 */
package com.jieli.jl_bt_ota.tool;

import com.jieli.jl_bt_ota.interfaces.ResultCallback;
import com.jieli.jl_bt_ota.interfaces.handler.ResultHandler;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.base.CommandBase;

import java.util.Objects;

public class CommandResultHandler<T> implements ResultCallback<CommandBase> {
    protected final ResultCallback<T> callback;
    protected final ResultHandler<T> resultHandler;

    /**
     * The result handler is required and a null one throws at once; the callback may be null, in
     * which case results and errors are silently dropped.
     */
    public CommandResultHandler(String innerTag, ResultCallback<T> callback, ResultHandler<T> resultHandler) {
        Objects.requireNonNull(resultHandler, "IHandleResult is null.");
        this.callback = callback;
        this.resultHandler = resultHandler;
    }

    @Override
    public void onError(BaseError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onResult(CommandBase cmd) {
        // A nonzero status short-circuits to error 12296 carrying that status; for status 0, a
        // nonzero check gives error 12298 carrying the check value, e.g. check result 5 yields the
        // message "result = 5".
        if (cmd.getStatus() == 0) {
            int result = resultHandler.checkResult(cmd);
            if (result == 0) {
                T t = resultHandler.parse(cmd);
                if (callback != null) {
                    callback.onResult(t);
                }
            } else {
                onError(new BaseError(12298, result, "result = " + result));
            }
        } else {
            onError(new BaseError(12296, cmd.getStatus(), "status = " + cmd.getStatus()));
        }
    }

}
