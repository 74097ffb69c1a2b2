/*
 * Fans each OtaEventListener callback out through the inherited dispatch method, wrapping the
 * arguments in a per-listener lambda or method reference. This lets the object stand in wherever
 * one listener is expected while forwarding to the listeners held in the inherited items list.
 */
package com.jieli.jl_bt_ota.tool;

import com.jieli.jl_bt_ota.interfaces.OtaEventListener;
import com.jieli.jl_bt_ota.model.base.BaseError;

public class ListenerDispatcher extends MainThreadCallbackList<OtaEventListener> implements OtaEventListener {

    private static void dispatchProgress(int op, float pro, OtaEventListener l) {
        l.setProgress(op, pro);
    }

    private static void dispatchInfo(BaseError error, OtaEventListener l) {
        l.sendInfo(error);
    }

    private static void dispatchStatus(String address, boolean isSuccess, OtaEventListener l) {
        l.setStatus(address, isSuccess);
    }

    @Override
    public void sendInfo(BaseError error) {
        // A null error stops here, so no listener receives a null from this path.
        if (error == null) return;
        dispatch(l -> dispatchInfo(error, l));
    }

    @Override
    public void notifyStart() {
        dispatch(OtaEventListener::notifyStart);
    }

    @Override
    public void notifyStop() {
        dispatch(OtaEventListener::notifyStop);
    }

    @Override
    public void setProgress(int op, float p) {
        dispatch(l -> dispatchProgress(op, p, l));
    }

    @Override
    public void notifyFinish() {
        dispatch(OtaEventListener::notifyFinish);
    }

    @Override
    public void setStatus(String address, boolean isSuccess) {
        dispatch(l -> dispatchStatus(address, isSuccess, l));
    }

    public void setListener(OtaEventListener l) {
        // The list is cleared before adding, so setListener(null) empties it, and a non-null l
        // replaces every listener registered earlier.
        items.clear();
        if (l != null) {
            addUnique(l);
        }
    }
}
