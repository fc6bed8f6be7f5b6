/*
 * Generic decoding contract taking any object and returning its decoded form.
 */
package com.bradalor.hailianphone.face.common;

public interface Decoder {
    Object decode(Object source) throws DecoderException;
}
