/*
 * Wraps Logger for the EMV flow and tags every message "EMVProcess". logInfo goes to debugLong,
 * logWarn and logError to errorString, logDebug to infoString and logVerbose to warnString.
 */
package com.dorvafen.ysdk.emv;

import com.dorvafen.ysdk.Logger;

/**
 * EMV流程日志工具类 - 仅包含日志功能
 */
class EmvLog {
    public static void logInfo(String message) {
        Logger.debugLong("EMVProcess", message);
    }

    public static void logWarn(String message) {
        Logger.errorString("EMVProcess", message);
    }

    /**
     * Appends the throwable's message after a colon and prints its stack trace; with a null
     * throwable only the message is logged.
     */
    public static void logError(String message, Throwable throwable) {
        Logger.errorString("EMVProcess", message + (throwable != null ? ": " + throwable.getMessage() : ""));
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    public static void logDebug(String message) {
        Logger.infoString("EMVProcess", message);
    }

    public static void logVerbose(String message) {
        Logger.warnString("EMVProcess", message);
    }
}
