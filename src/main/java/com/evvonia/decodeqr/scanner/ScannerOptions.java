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

	private boolean beepEnabled = true;
	private int mediaResId;
	private boolean vibrateEnabled;
	private boolean continuousDecode;
	private CameraFacing cameraFacing = CameraFacing.BACK;
	private int cameraId = -1;
	private LaserStyle laserStyle = LaserStyle.COLOR_LINE;
	private int laserColor = 0xFF00FF00;
	private boolean showResultBitmap = true;
	private boolean viewfinderHide;
	private Collection<BarcodeFormat> decodeFormats;
	private String characterSet;

	private ScannerOptions() {
	}

	/**
	 * 0 means no beep: with beep off, or with no sound resource set.
	 */
	public int getMediaResId() {
		return beepEnabled ? mediaResId : 0;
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

	public LaserStyle getLaserStyle() {
		return laserStyle;
	}

	public int getLaserColor() {
		return laserColor;
	}

	public boolean isShowResultBitmap() {
		return showResultBitmap;
	}

	public boolean isViewfinderHide() {
		return viewfinderHide;
	}

	/**
	 * Null means every format zxing reads.
	 */
	public Collection<BarcodeFormat> getDecodeFormats() {
		return decodeFormats;
	}

	public String getCharacterSet() {
		return characterSet;
	}

	public static final class Builder {

		private final ScannerOptions options = new ScannerOptions();

		public Builder setBeepEnabled(boolean enable) {
			options.beepEnabled = enable;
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

		public Builder setLaserStyle(LaserStyle style, int color) {
			options.laserStyle = style;
			options.laserColor = color;
			return this;
		}

		public ScannerOptions build() {
			return options;
		}
	}
}
