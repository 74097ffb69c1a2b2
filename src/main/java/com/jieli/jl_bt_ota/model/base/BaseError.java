/*
 * Error value holding a code, sub-code and message, plus an operation code that can be attached
 * after construction through a chainable setter.
 */
package com.jieli.jl_bt_ota.model.base;

/**
 * 错误信息基类
 */
public class BaseError {
    //错误码
    private final int code;
    //子错误码
    private final int subCode;
    //对应的操作标识
    private int opCode;
    //错误信息
    private final String message;

    /**
     * When no sub-code is given, the main code is reused as the sub-code, so new BaseError(3, msg)
     * reports getSubCode() == 3.
     */
    public BaseError(int code, String message) {
        this(code, code, message);
    }

    public BaseError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getSubCode() {
        return subCode;
    }

    /**
     * Returns this so the op code can be attached where the error is built; until called, opCode
     * stays 0.
     */
    public BaseError setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + opCode +
                ", message='" + message + '\'' +
                '}';
    }
}
