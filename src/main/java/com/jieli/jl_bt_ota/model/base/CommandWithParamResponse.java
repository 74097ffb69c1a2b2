/*
 * Command with type code 2 that carries a parameter P, set at construction, and also expects a
 * response of type R.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 有携带参数  也有响应的命令模型
 */
public class CommandWithParamResponse<P extends BaseParameter, R extends CommonResponse> extends CommandBase<P, R>{
    public CommandWithParamResponse(int opCode, String name, P param) {
        super(opCode, name, 2);
        setParam(param);
    }
}
