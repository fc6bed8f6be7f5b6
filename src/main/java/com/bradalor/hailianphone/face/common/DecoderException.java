package com.bradalor.hailianphone.face.common;

/**
 * Thrown by a Decoder that cannot convert its input.
 */
public class DecoderException extends Exception {
    public DecoderException(String message) {
        super(message);
    }
}
