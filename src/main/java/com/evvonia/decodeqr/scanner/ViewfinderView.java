/*
 * Draws the scanner overlay from its own state. setScannerOptions starts the laser, pause or
 * drawResultBitmap stop it, and stop clears everything. Each onDraw recomputes a centred square
 * frame and dims everything outside it. It then draws either the result picture scaled into the
 * frame or the laser line, and while running it schedules its own next redraw to move the laser.
 */
package com.evvonia.decodeqr.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evvonia.decodeqr.scanner.preview.CameraManager;

/**
 * Drawn over the preview: a dimmed border around the scan frame, a laser line moving through the
 * frame while scanning, and the decoded frame's picture once a code is found.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 80L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private CameraManager cameraManager;
	private ScannerOptions options;
	private Bitmap resultBitmap;
	private boolean running;
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/**
	 * Starts a new scan: the laser runs again and an earlier picture is dropped.
	 */
	public void setScannerOptions(ScannerOptions options) {
		this.options = options;
		resultBitmap = null;
		running = true;
		invalidate();
	}

	/**
	 * Freezes the laser and keeps the picture shown.
	 */
	public void pause() {
		running = false;
	}

	public void stop() {
		running = false;
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap barcode) {
		resultBitmap = barcode;
		running = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is framed before the camera starts.
		if (cameraManager == null || options == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// The frame is a centred square whose side is 5/8 of the shorter view side. For 1080 x
		// 1920 the side is 675 and the frame runs from (202, 622) to (877, 1297).
		int side = Math.min(width, height) * 5 / 8;
		frame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setColor(0x60000000);
		// Four bands cover the area outside the frame: full-width strips above and below it, and
		// side strips between its top and bottom, so no pixel is dimmed twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}
		paint.setColor(options.getLaserColor());
		int y = frame.top + laserOffset;
		canvas.drawRect(frame.left, y, frame.right, y + 4, paint);
		if (running) {
			// The line moves 8 px every 80 ms and wraps at the frame height; with a 675 frame, 672
			// becomes 5. max(1, ...) keeps a zero-height frame from dividing by zero, and only the
			// frame area is redrawn.
			laserOffset = (laserOffset + 8) % Math.max(1, frame.height());
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
