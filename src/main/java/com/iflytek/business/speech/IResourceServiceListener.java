package com.iflytek.business.speech;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Events of the resource service (see the EVENT_ constants of {@link ResourceServiceUtil}). The
 * caller hands in a binder object implementing it; the service calls it back.
 */
public interface IResourceServiceListener extends IInterface {
    void onEvent(int eventType, int ext1, int ext2, Bundle bundle) throws RemoteException;
}
