/*
 * Callbacks that report a background load's items and result, or its failure.
 */
package com.bradalor.hailianphone.face;

import java.util.Collection;

public interface OnAsyncTaskListener<T> {
    public void onSuccess(Collection<T> all,Object result);
    public void onFailed(Object result);
}
