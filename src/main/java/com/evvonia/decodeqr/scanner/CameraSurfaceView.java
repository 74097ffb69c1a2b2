/*
 * Ties the camera to this view's surface. startPreview remembers the options and opens the camera
 * at once if the surface already exists, or else waits for surfaceCreated. Once the camera opens,
 * a ScannerViewHandler is built for decoding. It reports back through onDecoded, which vibrates,
 * may pause the viewfinder, hands the code to the ScannerView and schedules the next decode when
 * scanning goes on. stopPreview quits the handler and closes the camera.
 */
package com.evvonia.decodeqr.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvonia.decodeqr.scanner.preview.CameraManager;
import com.google.zxing.Result;

import java.io.IOException;

/**
 * The camera preview. The camera opens once the surface exists and decoding runs through
 * ScannerViewHandler; each decoded code goes to the ScannerView.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, ScannerViewHandler.DecodeCallback {

	private static final String TAG = CameraSurfaceView.class.getSimpleName();

	private final ScannerView scannerView;
	private final CameraManager cameraManager;
	/**
	 * Null until the camera has opened, and again after stopPreview; every use checks for that.
	 */
	private ScannerViewHandler viewHandler;
	private ScannerOptions options;
	private boolean hasSurface;
	private boolean decodeEnabled = true;
	private long decodeDelay;

	public CameraSurfaceView(Context context, ScannerView scannerView) {
		super(context);
		this.scannerView = scannerView;
		cameraManager = new CameraManager(context);
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void startPreview(ScannerOptions options) {
		this.options = options;
		if (hasSurface) {
			initCamera(getHolder());
		} else {
			// The options were saved above, so surfaceCreated can open the camera with them later.
			getHolder().addCallback(this);
		}
	}

	public void stopPreview() {
		if (viewHandler != null) {
			// The handler is quit before closeDriver runs. The field is then cleared so that
			// setDecodeDelay and onDecoded send nothing more to it.
			viewHandler.quitSynchronously();
			viewHandler = null;
		}
		cameraManager.closeDriver();
		// Without a surface the callback may still be waiting; removing it keeps a later
		// surfaceCreated from opening the camera.
		if (!hasSurface) {
			getHolder().removeCallback(this);
		}
	}

	/**
	 * The time to wait after a decode before the next frame is looked at. Set while a result is
	 * held, it resumes decoding after that time.
	 */
	public void setDecodeDelay(long decodeDelay) {
		this.decodeDelay = decodeDelay;
		if (viewHandler != null) {
			viewHandler.sendEmptyMessageDelayed(0, decodeDelay);
		}
	}

	/**
	 * While disabled, decoded codes are dropped and the preview goes on.
	 */
	public void setDecodeEnabled(boolean enabled) {
		this.decodeEnabled = enabled;
	}

	private void initCamera(SurfaceHolder holder) {
		// A second startPreview while the camera is already open returns here, so no second
		// handler is created.
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(holder, options);
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "camera not opened", e);
			// On failure no handler is made, so no decoding takes place until startPreview is
			// called again with a surface.
			return;
		}
		viewHandler = new ScannerViewHandler(options, cameraManager, this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			if (options != null) {
				initCamera(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag changes; the camera stays open until stopPreview closes it.
		hasSurface = false;
	}

	@Override
	public void onDecoded(Result result, Bitmap barcode, float scaleFactor) {
		if (decodeEnabled) {
			if (options.isVibrateEnabled()) {
				Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					vibrator.vibrate(200L);
				}
			}
			// In single-scan mode the viewfinder freezes on the result and no next decode is
			// scheduled below. Scanning stays stopped until setDecodeDelay or a new startPreview.
			if (!options.isContinuousDecode()) {
				scannerView.pauseViewfinder();
			}
			scannerView.handleDecode(result, barcode, scaleFactor);
		}
		// Decoding goes on for the next code, or past a code dropped while disabled.
		if ((!decodeEnabled || options.isContinuousDecode()) && viewHandler != null) {
			viewHandler.sendEmptyMessageDelayed(0, decodeDelay);
		}
	}

	@Override
	public void onRestartPreview() {
	}
}
