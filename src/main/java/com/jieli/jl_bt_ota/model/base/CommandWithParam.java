/*
 * Command with type code 1 that carries a parameter P, set at construction, and uses the plain
 * CommonResponse type.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 只含有携带参数 且 没有响应的命令模型
 */
public class CommandWithParam<P extends BaseParameter> extends CommandBase<P, CommonResponse>{
    public CommandWithParam(int opCode, String name, P param) {
        super(opCode, name, 1);
        setParam(param);
    }
}
