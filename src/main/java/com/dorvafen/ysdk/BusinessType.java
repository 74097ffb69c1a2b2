/*
 * Holds one process-wide business ID string, starting as "09000000", and answers membership
 * questions about it. setBusinessId replaces the value, and each predicate compares the current
 * value with equals.
 */
package com.dorvafen.ysdk;

public class BusinessType {
    private static final String TAG = "com.dorvafen.ysdk.b";

    /**
     * Volatile, so a value set on one thread is seen by readers on other threads. A null here
     * makes every predicate throw NullPointerException.
     */
    private static volatile String businessId = "09000000";

    public static String getBusinessId() {
        Logger.warnString(TAG, "getBusinessId:" + businessId);
        return businessId;
    }

    /**
     * Goes through getBusinessId, so each call also writes a warning log line. Returns true for
     * "08000000" or for any ID isPrimaryType accepts, such as "09200000".
     */
    public static boolean isBusinessEnabled() {
        if (getBusinessId().equals("08000000")) {
            return true;
        } else {
            return isPrimaryType();
        }
    }

    public static boolean isPrimaryType() {
        if (businessId.equals("09000000")) {
            return true;
        } else if (businessId.equals("09200000")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike isPrimaryType, this also returns true for "09100000".
     */
    public static boolean isSupportedType() {
        if (businessId.equals("09000000")) {
            return true;
        } else if (businessId.equals("09100000")) {
            return true;
        } else if (businessId.equals("09200000")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSecondaryType() {
        if (businessId.equals("09000000")) {
            return true;
        } else if (businessId.equals("09200000")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExtendedType() {
        if (businessId.equals("09000000")) {
            return true;
        } else if (businessId.equals("09100000")) {
            return true;
        } else if (businessId.equals("09200000")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLegacyType() {
        if (businessId.equals("01100000")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logged at warn level before the assignment. Nothing is validated, so any string, including
     * null, is stored.
     */
    public static void setBusinessId(String newBusinessId) {
        Logger.warnString(TAG, "setBusinessId:" + newBusinessId);
        businessId = newBusinessId;
    }
}
