package com.bradalor.hailianphone.face.common;

/**
 * Thrown by an Encoder that cannot convert its input.
 */
public class EncoderException extends Exception {
    public EncoderException(String message) {
        super(message);
    }
}
