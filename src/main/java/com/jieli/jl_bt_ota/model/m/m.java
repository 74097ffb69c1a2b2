/*
 * Snapshot taken once in the constructor. The status and opCodeSn are copied ints, so later
 * changes on the command do not reach o() and i(). The response is held by reference, so p(), q()
 * and j() read its current fields.
 */
package com.jieli.jl_bt_ota.model.m;

import com.jieli.jl_bt_ota.model.command.StatusCommand;
import com.jieli.jl_bt_ota.model.response.StatusResponse;

/**
 * Device status as JlOtaManager.requestStatus reports it, read through the single-letter getters
 * BluetoothPrinterService calls: p update id, q update state, j block size, o reply status,
 * i opCodeSn of the reply.
 */
public class m {
    private final StatusResponse response;
    private final int status;
    private final int sn;

    public m(StatusCommand command) {
        // A missing response is replaced by an empty StatusResponse, so p(), q() and j() return 0
        // instead of throwing.
        this.response = command.getResponse() != null ? command.getResponse() : new StatusResponse();
        this.status = command.getStatus();
        this.sn = command.getOpCodeSn();
    }

    public int p() {
        return response.getUpdateId();
    }

    public int q() {
        return response.getState();
    }

    public int j() {
        return response.getBlockSize();
    }

    public int o() {
        return status;
    }

    public int i() {
        return sn;
    }
}
