/*
 * Byte-array form of Encoder: takes bytes and returns encoded bytes.
 */
package com.bradalor.hailianphone.face.common;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] source) throws EncoderException;
}
