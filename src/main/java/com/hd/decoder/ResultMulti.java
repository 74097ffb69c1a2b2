package com.hd.decoder;

/**
 * One of the codes found in a frame by decoder_iDecodeMultiBar. Nothing in the service reads it.
 */
public class ResultMulti {
}
