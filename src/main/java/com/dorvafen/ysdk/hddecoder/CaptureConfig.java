/*
 * Static fields read by CaptureActivity while it runs: the timeout starts its close timer,
 * keepScan decides whether it stays open after a code, and cameraId picks the camera.
 */
package com.dorvafen.ysdk.hddecoder;

/**
 * Settings of the next HD decoder scan, set by ScannerServiceImpl before it starts CaptureActivity.
 */
public final class CaptureConfig {
    /**
     * Unset values stay 0 and false, so an unset timeout ends the scan as soon as it starts.
     */
    private static int timeout;
    private static boolean keepScan;
    private static int cameraId;

    private CaptureConfig() {
    }

    /**
     * @param timeout seconds
     */
    public static void setTimeout(int timeout) {
        CaptureConfig.timeout = timeout;
    }

    public static int getTimeout() {
        return timeout;
    }

    public static void setKeepScan(boolean keepScan) {
        CaptureConfig.keepScan = keepScan;
    }

    public static boolean isKeepScan() {
        return keepScan;
    }

    public static void setCameraId(int cameraId) {
        CaptureConfig.cameraId = cameraId;
    }

    public static int getCameraId() {
        return cameraId;
    }
}
