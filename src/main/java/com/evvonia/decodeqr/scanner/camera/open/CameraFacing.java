/*
 * Names the two camera directions a scan can ask for.
 */
package com.evvonia.decodeqr.scanner.camera.open;

/**
 * Which way the camera faces, as Camera.CameraInfo reports it.
 */
public enum CameraFacing {
	BACK, FRONT
}
