/*
 * Stacks a camera preview surface and a viewfinder overlay in one RelativeLayout, and turns decode
 * results into callbacks, beeps and an annotated result image. The surface is added first and
 * given an id so the overlay can be aligned to its top and bottom. startScanning hands the current
 * options to both children and stopScanning shuts them down again. The package-private
 * handleDecode and pauseViewfinder are for callers in this package. Options live in one field that
 * setScannerOptions replaces, and it is read again on each startScanning and each decode.
 */
package com.evvonia.decodeqr.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvonia.decodeqr.scanner.camera.open.CameraFacing;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

public class ScannerView extends RelativeLayout {

	private CameraSurfaceView scannerSurface;

	/**
	 * Plays the beep; it is created lazily on the first decode whose options carry a nonzero media
	 * resource id, so it stays null until then.
	 */
	private BeepManager decoder;

	private ViewfinderView viewfinderView;

	private ScannerCallback callback;

	private ScannerOptions options;

	/**
	 * The deprecated setters write to this builder; options was built from it once in initView.
	 */
	private ScannerOptions.Builder optionsBuilder;

	public ScannerView(Context context) {
		this(context, null);
	}

	public ScannerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
		if (a != null && b != null) {
			canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(), scaleFactor * b.getX(), scaleFactor * b.getY(), paint);
		}
	}

	private void drawBarcodePoints(Bitmap barcode, float scaleFactor, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(0xC099CC00);
			if (points.length == 2) {
				paint.setStrokeWidth(4.0F);
				drawLine(canvas, paint, points[0], points[1], scaleFactor);
			} else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				// No stroke width is set on this branch, so the paint's default width applies.
				drawLine(canvas, paint, points[0], points[1], scaleFactor);
				drawLine(canvas, paint, points[2], points[3], scaleFactor);
			} else {
				paint.setStrokeWidth(10.0F);
				for (ResultPoint point : points) {
					if (point != null) {
						canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
					}
				}
			}
		}
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		scannerSurface = new CameraSurfaceView(context, this);
		// The overlay's layout rules below refer to this id, so the surface needs one before the
		// overlay is added.
		scannerSurface.setId(android.R.id.list);
		addView(scannerSurface);
		viewfinderView = new ViewfinderView(context, attrs);
		// Without attributes the overlay fills the parent; with them its layout params are read
		// from the XML attributes.
		RelativeLayout.LayoutParams params = attrs == null
				? new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
				: new RelativeLayout.LayoutParams(context, attrs);
		params.addRule(RelativeLayout.ALIGN_TOP, scannerSurface.getId());
		params.addRule(RelativeLayout.ALIGN_BOTTOM, scannerSurface.getId());
		addView(viewfinderView, params);
		optionsBuilder = new ScannerOptions.Builder();
		options = optionsBuilder.build();
	}

	void pauseViewfinder() {
		viewfinderView.pause();
	}

	/**
	 * The callback gets the raw result and its parsed form first; the beep and the result image
	 * follow. The media id is read only when the BeepManager is first created, so a later id
	 * change does not reach an existing one.
	 */
	void handleDecode(Result result, Bitmap barcode, float scaleFactor) {
		if (callback != null) {
			callback.onScanned(result, ScanResultParser.parse(result), barcode);
		}
		if (options.getMediaResId() != 0) {
			if (decoder == null) {
				decoder = new BeepManager(getContext());
				decoder.setMediaResId(options.getMediaResId());
			}
			decoder.playBeep();
		}

		if (barcode != null && options.isShowResultBitmap()) {
			viewfinderView.drawResultBitmap(barcode);
			drawBarcodePoints(barcode, scaleFactor, result);
		}
	}

	/**
	 * Writes to the builder and returns this for chaining.
	 */
	@Deprecated
	public ScannerView setBeepEnabled(boolean enable) {
		optionsBuilder.setBeepEnabled(enable);
		return this;
	}

	@Deprecated
	public ScannerView setVibrateEnabled(boolean enable) {
		optionsBuilder.setVibrateEnabled(enable);
		return this;
	}

	@Deprecated
	public ScannerView setContinuousDecode(boolean enable) {
		optionsBuilder.setContinuousDecode(enable);
		return this;
	}

	/**
	 * Stops the preview before closing the beep and the overlay; the BeepManager is kept, and the
	 * next startScanning prepares it again.
	 */
	public void stopScanning() {
		scannerSurface.stopPreview();
		if (decoder != null) {
			decoder.close();
		}
		viewfinderView.stop();
	}

	/**
	 * Uses whatever options are current at this call. The overlay gets the camera manager only
	 * after the surface's preview has started, and it is hidden when the options say so. prepare
	 * runs only if an earlier decode already created the BeepManager.
	 */
	public void startScanning() {
		scannerSurface.startPreview(options);
		viewfinderView.setCameraManager(scannerSurface.getCameraManager());
		viewfinderView.setScannerOptions(options);
		viewfinderView.setVisibility(options.isViewfinderHide() ? View.GONE : View.VISIBLE);
		if (decoder != null) {
			decoder.prepare();
		}
	}

	public void setDecodeDelay(long decodeDelay) {
		scannerSurface.setDecodeDelay(decodeDelay);
	}

	@Deprecated
	public ScannerView setFacing(CameraFacing facing) {
		optionsBuilder.setCameraFacing(facing);
		return this;
	}

	@Deprecated
	public ScannerView setCameraId(int cameraId) {
		optionsBuilder.setCameraId(cameraId);
		return this;
	}

	@Deprecated
	public ScannerView setLaserColor(int foregroundPointColor) {
		optionsBuilder.setLaserStyle(ScannerOptions.LaserStyle.COLOR_LINE, foregroundPointColor);
		return this;
	}

	public ScannerView setCallback(ScannerCallback callback) {
		this.callback = callback;
		return this;
	}

	public ScannerView setDecodeEnabled(boolean enabled) {
		scannerSurface.setDecodeEnabled(enabled);
		return this;
	}

	/**
	 * Takes effect at the next startScanning or decode.
	 */
	public void setScannerOptions(ScannerOptions scannerOptions) {
		this.options = scannerOptions;
	}
}
