/*
 * Finishes the screen after the first decoded code and returns RESULT_OK with the code's text;
 * parsedResult and barcode are ignored.
 */
package com.evvonia.decodeqr.scanner.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.evvonia.decodeqr.scanner.ScannerCallback;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Base scan screen: a decoded code is returned to the caller as the "result" extra.
 */
public abstract class DeCodeActivity extends Activity implements ScannerCallback {

	protected boolean decodeContinuous;

	@Override
	public void onScanned(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
		// rawResult must not be null here, since getText is called on it.
		setResult(RESULT_OK, new Intent().putExtra("result", rawResult.getText()));
		finish();
	}
}
