/*
 * Holds the bytes of one decoded code in a public field with no accessors.
 */
package com.hd.decoder;

/**
 * One code found by the decoder library: the decoded bytes.
 */
public class Result {
    public byte[] data;
}
