/*
 * Wraps the android.hardware.Camera API for the scanner. openDriver picks and opens a camera,
 * binds it to the surface, sets the display orientation and records the preview size. startPreview
 * then starts frames, and requestPreviewFrame arms a one-shot callback that sends exactly one
 * frame to the handler that asked. closeDriver stops the preview and releases the camera, and all
 * of these methods are synchronized on the manager.
 */
package com.evvonia.decodeqr.scanner.preview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evvonia.decodeqr.scanner.ScannerOptions;
import com.evvonia.decodeqr.scanner.camera.open.CameraFacing;

import java.io.IOException;

/**
 * Owns the camera and hands single preview frames (NV21) to whoever asks for one.
 */
public final class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	private final Context context;
	private Camera camera;
	/**
	 * True between startPreview and stopPreview; requestPreviewFrame does nothing while it is
	 * false.
	 */
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (handler != null) {
				// One frame per request: arg1 and arg2 carry the frame's width and height.
				handler.obtainMessage(previewMessage, previewWidth, previewHeight, data).sendToTarget();
				// Cleared after sending, so a stray callback that comes without a new request is
				// only logged, not delivered.
				previewHandler = null;
			} else {
				Log.d(TAG, "Got preview callback, but no handler for it");
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera the options name (by id, or else the first one with the wanted facing) and
	 * shows its preview on the holder's surface.
	 */
	public synchronized void openDriver(SurfaceHolder holder, ScannerOptions options) throws IOException {
		// A second call does nothing while the camera is open, so new options only apply after
		// closeDriver.
		if (camera != null) {
			return;
		}
		// An id of 0 or more is used as given; a negative one falls back to the search by facing.
		int cameraId = options.getCameraId() >= 0 ? options.getCameraId() : findCamera(options.getCameraFacing());
		if (cameraId < 0) {
			throw new IOException("no camera");
		}
		Camera theCamera = Camera.open(cameraId);
		if (theCamera == null) {
			throw new IOException("camera " + cameraId + " not opened");
		}
		try {
			theCamera.setPreviewDisplay(holder);
			setDisplayOrientation(theCamera, cameraId);
		} catch (IOException | RuntimeException e) {
			// The camera is released before the exception is rethrown, and camera stays null, so
			// isOpen reports false and the device is not left held.
			theCamera.release();
			throw e;
		}
		// The size is read from the camera's current parameters and is later sent with each frame
		// as arg1 and arg2.
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera = theCamera;
	}

	private static int findCamera(CameraFacing facing) {
		int wanted = facing == CameraFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int count = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == wanted) {
				return i;
			}
		}
		// Without a camera of that facing, the first one is used.
		return count > 0 ? 0 : -1;
	}

	/**
	 * Turns the preview upright for the screen's rotation.
	 */
	private void setDisplayOrientation(Camera theCamera, int cameraId) {
		if (!(context instanceof Activity)) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
		int degrees = 90 * ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front images are mirrored, so the sum is inverted: a sensor at 270 with rotation 0
			// gives (360 - 270) % 360 = 90.
			theCamera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
		} else {
			// For a back camera, a sensor at 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
			theCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		}
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		// Stopping first also drops any pending frame request before the camera is released.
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

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
	}

	/**
	 * The next preview frame is sent to handler as message what, with the frame's width and height
	 * in arg1 and arg2 and its bytes in obj.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			// A newer request replaces an older one that is still waiting, so only the last
			// handler gets the frame.
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
