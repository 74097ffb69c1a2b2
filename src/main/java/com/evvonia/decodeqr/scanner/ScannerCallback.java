/*
 * The single callback through which a scan screen receives each decoded code, its parsed form and
 * its picture.
 */
package com.evvonia.decodeqr.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface ScannerCallback {

	/**
	 * Called on the main thread when a code has been decoded. barcode may be null.
	 */
	void onScanned(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
