/*
 * Generic callback that pairs a typed success value with a BaseError failure path.
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

/**
 * Receives the typed result of a request, or its error.
 */
public interface ResultCallback<T> {
    void onResult(T result);

    void onError(BaseError error);
}
