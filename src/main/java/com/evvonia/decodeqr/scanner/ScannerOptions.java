/*
 * Holds the scan settings read by the preview, the decoder and the viewfinder. Only vibration,
 * continuous decoding, camera choice and laser color can be set. Beep, result picture, viewfinder
 * visibility, formats and character set are fixed answers of their getters, and a Builder setter
 * for one of these fixed values is accepted but ignored.
 */
package com.evvonia.decodeqr.scanner;

import com.evvonia.decodeqr.scanner.camera.open.CameraFacing;
import com.google.zxing.BarcodeFormat;

import java.util.Collection;

/**
 * Scan settings. The Builder changes one shared instance, so setters called after build() still
 * reach the options already handed out; they take effect at the next start of the preview.
 */
public final class ScannerOptions {

	public enum LaserStyle {
		COLOR_LINE
	}

	private boolean vibrateEnabled;
	private boolean continuousDecode;
	private CameraFacing cameraFacing = CameraFacing.BACK;
	/**
	 * -1 by default, so findCamera picks a camera by cameraFacing unless setCameraId gives an id
	 * of 0 or more.
	 */
	private int cameraId = -1;
	private int laserColor = 0xFF00FF00;

	private ScannerOptions() {
	}

	/**
	 * 0 means no beep: no scan sound is bundled.
	 */
	public int getMediaResId() {
		return 0;
	}

	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	public boolean isContinuousDecode() {
		return continuousDecode;
	}

	public CameraFacing getCameraFacing() {
		return cameraFacing;
	}

	/**
	 * A negative id means: the first camera with the wanted facing.
	 */
	public int getCameraId() {
		return cameraId;
	}

	public int getLaserColor() {
		return laserColor;
	}

	public boolean isShowResultBitmap() {
		return true;
	}

	public boolean isViewfinderHide() {
		return false;
	}

	/**
	 * Null: every format zxing reads.
	 */
	public Collection<BarcodeFormat> getDecodeFormats() {
		return null;
	}

	/**
	 * Null: zxing's own guess.
	 */
	public String getCharacterSet() {
		return null;
	}

	public static final class Builder {

		/**
		 * Created together with the Builder and never replaced, so every build() call returns this
		 * same object.
		 */
		private final ScannerOptions options = new ScannerOptions();

		/**
		 * Changes nothing: with no scan sound bundled there is no beep to switch.
		 */
		public Builder setBeepEnabled(boolean enable) {
			return this;
		}

		public Builder setVibrateEnabled(boolean enable) {
			options.vibrateEnabled = enable;
			return this;
		}

		public Builder setContinuousDecode(boolean enable) {
			options.continuousDecode = enable;
			return this;
		}

		public Builder setCameraFacing(CameraFacing facing) {
			options.cameraFacing = facing;
			return this;
		}

		public Builder setCameraId(int cameraId) {
			options.cameraId = cameraId;
			return this;
		}

		/**
		 * COLOR_LINE is the only style, so only the color is kept.
		 */
		public Builder setLaserStyle(LaserStyle style, int color) {
			// style is not stored; only color reaches getLaserColor and the viewfinder's laser.
			options.laserColor = color;
			return this;
		}

		public ScannerOptions build() {
			return options;
		}
	}
}
