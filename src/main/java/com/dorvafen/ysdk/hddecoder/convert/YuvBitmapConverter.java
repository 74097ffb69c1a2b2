/*
 * Builds a grey ARGB Bitmap from the luminance plane of a YUV frame, cropped to a rectangle at
 * (left, top). Only luminance bytes are read; chroma data is ignored.
 */
package com.dorvafen.ysdk.hddecoder.convert;

import android.graphics.Bitmap;

public final class YuvBitmapConverter {

	private int[] cropToArgbPixels(byte[] data, int width, int height, int left, int top, int cropWidth, int cropHeight) {
		if(width<cropWidth){
			cropWidth=width;
		}
		if(height<cropHeight){
			cropHeight=height;
		}
		int[] pixels = new int[cropWidth * cropHeight];
		// Starts at row top, column left; each row then advances by the full frame width, not by
		// the crop width.
		int yuvOffset = top * width + left;
		for (int y = 0; y < cropHeight; y++) {
			int ptrLine = y * cropWidth;
			for (int x = 0; x < cropWidth; x++) {
				int grey = data[yuvOffset + x] & 0xff;
				// Multiplying by 0x00010101 copies the byte into R, G and B, so grey 0x80 becomes
				// 0xFF808080.
				pixels[ptrLine + x] = 0xFF000000 | (grey * 0x00010101);
			}
			yuvOffset += width;
		}
		return pixels;
	}

	public Bitmap toBitmap(byte[] data, int width, int height, int left, int top, int cropWidth, int cropHeight) {
		cropWidth = Math.min(cropWidth, width);
		cropHeight = Math.min(cropHeight, height);
		int[] pixels = cropToArgbPixels(data, width, height, left, top, cropWidth, cropHeight);
		Bitmap bitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, cropWidth, 0, 0, cropWidth, cropHeight);
		return bitmap;
	}
}
