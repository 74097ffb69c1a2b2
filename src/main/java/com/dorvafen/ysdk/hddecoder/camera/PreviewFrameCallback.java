/*
 * Hands a single preview frame to a Handler: arg1 and arg2 carry the camera resolution and obj
 * carries the raw frame bytes.
 */
package com.dorvafen.ysdk.hddecoder.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PreviewFrameCallback implements Camera.PreviewCallback {

	private final CameraConfigManager configManager;
	private Handler handler;
	private int what;
	
	PreviewFrameCallback(CameraConfigManager configManager, boolean previewScaled) {
		this.configManager = configManager;
	}	
	
	void setHandler(Handler previewHandler, int previewMessage) {
		this.handler = previewHandler;
		this.what = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point pointSize = configManager.getCameraResolution();
		if (handler != null) {
			Message message = handler.obtainMessage(what, pointSize.x,pointSize.y, data);
			message.sendToTarget();
			// Clearing the handler makes delivery one-shot; later frames are only logged until
			// setHandler is called again.
			handler = null;
		} else {
			Log.d("PreviewCallback", "Got preview callback, but no handler for it");
		}
	}

}
