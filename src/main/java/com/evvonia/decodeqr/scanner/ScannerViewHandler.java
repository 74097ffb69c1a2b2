package com.evvonia.decodeqr.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evvonia.decodeqr.scanner.decode.DecodeThread;
import com.evvonia.decodeqr.scanner.preview.CameraManager;
import com.google.zxing.Result;

/**
 * Drives the preview and decode cycle. Its message codes 0, 1 and 2 are separate from the decode
 * thread's 5 and 6.
 */
final class ScannerViewHandler extends Handler {

	private final CameraManager cameraManager;

	private final DecodeThread decodeThread;

	private State state;

	private DecodeCallback callback;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public interface DecodeCallback {

		/**
		 * Called when a barcode has been decoded.
		 *
		 * @param result     The decoded result.
		 * @param barcode    The bitmap of decoded result.
		 * @param scaleFactor The scaledFactor to draw the barcode bitmap
		 */
		void onDecoded(Result result, Bitmap barcode, float scaleFactor);

		/**
		 * Called when the preview is restarted.
		 */
		void onRestartPreview();

	}

	ScannerViewHandler(ScannerOptions options, CameraManager cameraManager, DecodeCallback callback) {
		this.cameraManager = cameraManager;
		this.callback = callback;
		decodeThread = new DecodeThread(cameraManager, this, options.getDecodeFormats(), options.getCharacterSet());
		decodeThread.start();
		// Set to SUCCESS so that the restartPreview call below passes its guard and requests the
		// first frame.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreview();
	}

	private void restartPreview() {
		// Only moves on from SUCCESS, so a new frame is requested once per completed decode.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			// 5 asks the decode thread to decode the next frame
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), 5);
			if (callback != null) {
				callback.onRestartPreview();
			}
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		// 6 tells the decode thread to quit
		Message quit = Message.obtain(decodeThread.getHandler(), 6);
		quit.sendToTarget();
		try {
			// Waits at most 500 ms; the thread may still be running afterwards.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Drops decode results already queued, so none reach the callback after quitting.
		removeMessages(1);
		removeMessages(2);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case 0: // restart preview
				restartPreview();
				break;
			case 1: // decode succeeded
				state = State.SUCCESS;
				Bundle bundle = message.getData();
				Bitmap barcode = null;
				float scaledFactor = 1.0f;
				if (bundle != null) {
					byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
					if (compressedBitmap != null && compressedBitmap.length > 0) {
						barcode = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
						// Copied into a mutable ARGB_8888 bitmap because result points are drawn
						// onto it later.
						barcode = barcode.copy(Bitmap.Config.ARGB_8888, true);
					}
					// Bundle.getFloat returns 0 when the key is absent. The 1.0 default applies
					// only when there is no bundle.
					scaledFactor = bundle.getFloat("barcode_scaled_factor");
				}
				if (callback != null) {
					callback.onDecoded((Result) message.obj, barcode, scaledFactor);
				}
				break;
			case 2: // decode failed, request the next frame
				state = State.PREVIEW;
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), 5);
				break;
		}
	}

}
