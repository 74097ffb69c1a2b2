package com.jieli.jl_bt_ota.tool;

/**
 * One action applied to each listener of a MainThreadCallbackList.
 */
public interface ItemConsumer<T> {
    void accept(T item);
}
