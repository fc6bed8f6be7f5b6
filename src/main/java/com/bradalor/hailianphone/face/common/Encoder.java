/*
 * Generic encoding contract taking any object and returning its encoded form.
 */
package com.bradalor.hailianphone.face.common;

public interface Encoder {
    Object encode(Object object) throws EncoderException;
}
