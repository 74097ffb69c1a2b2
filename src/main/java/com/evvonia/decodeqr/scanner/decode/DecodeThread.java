/*
 * Runs its own Looper so that preview frames are decoded off the main thread. A caller starts the
 * thread, and getHandler then blocks until run has created the handler. Frames sent to that
 * handler are decoded one at a time with hints fixed at construction, and each outcome is posted
 * back to resultHandler. A frame in which a code is found also carries a JPEG thumbnail and the
 * thumbnail's scale against the frame width.
 */
package com.evvonia.decodeqr.scanner.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvonia.decodeqr.scanner.preview.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes preview frames off the main thread. Message 5 (obj = NV21 bytes, arg1 x arg2 = size)
 * decodes one frame and answers the result handler with 1 (obj = Result, data = the frame's
 * thumbnail) or 2 (nothing found); message 6 ends the thread.
 */
public final class DecodeThread extends Thread {

	private final CameraManager cameraManager;
	private final Handler resultHandler;
	/**
	 * Used only from this thread's handler, one frame at a time.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	public DecodeThread(CameraManager cameraManager, Handler resultHandler, Collection<BarcodeFormat> decodeFormats, String characterSet) {
		this.cameraManager = cameraManager;
		this.resultHandler = resultHandler;
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		// Null or empty formats add no POSSIBLE_FORMATS hint, so the reader tries every format it
		// knows; in the same way, no CHARACTER_SET hint is added without a character set.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	/**
	 * Waits until the thread's looper is running.
	 */
	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the handler may still be null if run had not set
			// it yet.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 5) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == 6) {
					// Quitting the looper makes Looper.loop return, so run ends and the thread
					// finishes; messages still queued are not handled.
					Looper.myLooper().quit();
				}
			}
		};
		// Counting down only after the handler exists is what lets getHandler return a usable
		// handler.
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(byte[] data, int width, int height) {
		// A frame that was still queued when the camera closed is dropped.
		if (!cameraManager.isOpen()) {
			return;
		}
		Result rawResult = null;
		PlanarYUVLuminanceSource source = null;
		try {
			// The whole frame is the crop area. A data array smaller than width x height makes the
			// constructor throw IllegalArgumentException, which is caught below.
			source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException | IllegalArgumentException e) {
			// nothing readable in this frame (or a frame of the wrong size)
		} finally {
			// decodeWithState keeps the reader's state between calls, so the reader is reset after
			// every frame, whether a code was found or not.
			reader.reset();
		}
		// source is non-null on every path that reaches the thumbnail below, because a null
		// rawResult returns here first.
		if (rawResult == null) {
			Message.obtain(resultHandler, 2).sendToTarget();
			return;
		}
		Message message = Message.obtain(resultHandler, 1, rawResult);
		Bundle bundle = new Bundle();
		bundleThumbnail(source, bundle);
		message.setData(bundle);
		message.sendToTarget();
	}

	private static void bundleThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 50 keeps the bundled bytes small; the receiver must read them under the
		// key barcode_bitmap.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		bundle.putByteArray("barcode_bitmap", out.toByteArray());
		// This is the ratio of thumbnail width to frame width; a 320-wide thumbnail of a 640-wide
		// frame gives 0.5.
		bundle.putFloat("barcode_scaled_factor", (float) width / source.getWidth());
	}
}
