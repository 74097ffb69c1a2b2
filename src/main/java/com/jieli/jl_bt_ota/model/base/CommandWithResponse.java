/*
 * Command with type code 3 that takes no parameter; its param stays null unless it is set later.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 只含有响应  且 不携带参数的 命令模型
 */
public class CommandWithResponse<R extends CommonResponse> extends CommandBase<BaseParameter, R>{
    public CommandWithResponse(int opCode, String name) {
        super(opCode, name, 3);
    }
}
