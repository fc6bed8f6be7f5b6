package com.dalsanor.skywebrtc.except;

/**
 * The call engine was used before {@link com.dalsanor.skywebrtc.SkyEngineKit#init} ran. Unchecked,
 * so the call screens may catch it around any engine use.
 */
public class NotInitializedException extends RuntimeException {
}
