/*
 * Turns a raw zxing Result into a typed ParsedResult; the class holds only this static helper and
 * cannot be instantiated.
 */
package com.evvonia.decodeqr.scanner;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

public final class ScanResultParser {

	private ScanResultParser() {
	}

	/**
	 * Sorts the raw text into zxing's kinds (URI, text, product, ...).
	 */
	public static ParsedResult parse(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
