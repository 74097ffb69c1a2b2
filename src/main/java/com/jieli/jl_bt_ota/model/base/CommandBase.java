/*
 * Generic command model pairing a fixed opcode, name and type code with a mutable sequence number,
 * status, parameter P and response R. Subclasses choose the type code through the three-argument
 * constructor. Packet parsers fill in opCodeSn, status and response when a reply arrives, reusing
 * the pending command when it has the matching class.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 命令模型基类
 */
public class CommandBase<P extends BaseParameter, R extends CommonResponse>{

    // 命令操作码
    private final int opCode;
    // 命令名字
    private final String name;
    // 命令操作码标识
    private int opCodeSn;
    // 命令类型
    private final int type;
    // 状态
    private int status;
    // 参数
    private P param;
    // 响应
    private R response;

    /**
     * Defaults the type code to 0; the subclasses in this document use 1, 2 and 3.
     */
    public CommandBase(int opCode, String name) {
        this(opCode, name, 0);
    }

    public CommandBase(int opCode, String name, int type) {
        this.opCode = opCode;
        this.name = name;
        this.type = type;
    }

    public int getOpCode() {
        return opCode;
    }

    public int getOpCodeSn() {
        return opCodeSn;
    }

    public P getParam() {
        return param;
    }

    public R getResponse() {
        return response;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * Setters return the raw CommandBase rather than the subclass, so chained calls lose the P and
     * R type arguments.
     */
    public CommandBase setOpCodeSn(int opCodeSn) {
        this.opCodeSn = opCodeSn;
        return this;
    }

    public CommandBase setParam(P param) {
        this.param = param;
        return this;
    }

    public CommandBase setResponse(R response) {
        this.response = response;
        return this;
    }

    public CommandBase setStatus(int status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        // param and response print through their own toString, so this output depends on those
        // classes.
        return "CommandBase{" +
                "OpCodeSn=" + opCodeSn +
                ", opCode=" + opCode +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", param=" + param +
                ", response=" + response +
                '}';
    }
}
