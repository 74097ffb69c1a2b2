/*
 * Owns one camera. openDriver opens and configures it for a surface, startPreview starts frames,
 * requestPreviewFrame arms a one-shot callback to a handler, and closeDriver stops the preview and
 * releases the camera. A frame can only be requested while previewing, and closing clears the
 * callback's handler.
 */
package com.dorvafen.ysdk.hddecoder.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.dorvafen.ysdk.hddecoder.CaptureActivity;

import java.io.IOException;

/**
 * Opens the camera with the sizes CameraConfigManager picks and hands single preview frames
 * through PreviewFrameCallback.
 */
public final class CameraManager {
	private final CameraConfigManager configManager;
	private final PreviewFrameCallback previewCallback;
	private Camera camera;
	private boolean previewing;

	public CameraManager(CaptureActivity activity) {
		configManager = new CameraConfigManager(activity, activity);
		previewCallback = new PreviewFrameCallback(configManager, false);
	}

	public synchronized void openDriver(SurfaceHolder holder, int cameraId) throws IOException {
		// Calling this again while the camera is open does nothing, so both onResume and
		// surfaceCreated can reach it.
		if (camera != null) {
			return;
		}
		Camera theCamera = Camera.open(cameraId);
		if (theCamera == null) {
			throw new IOException("camera " + cameraId + " not opened");
		}
		try {
			theCamera.setPreviewDisplay(holder);
			configManager.initFromCameraParameters(theCamera);
			configManager.setDesiredCameraParameters(theCamera);
		} catch (IOException | RuntimeException e) {
			// On a setup failure the camera is released before the exception is rethrown, and
			// camera stays null, so a later openDriver can try again.
			theCamera.release();
			throw e;
		}
		camera = theCamera;
	}

	public synchronized void closeDriver() {
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	private synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
		// The handler is cleared in every case, so the callback no longer holds the last
		// requester's handler.
		previewCallback.setHandler(null, 0);
	}

	/**
	 * The next frame goes to handler as message what (arg1, arg2 = width, height; obj = bytes).
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
