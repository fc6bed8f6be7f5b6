/*
 * Byte-array form of Decoder: takes bytes and returns decoded bytes.
 */
package com.bradalor.hailianphone.face.common;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] source) throws DecoderException;
}
