/*
 * Stand-in for the Baidu Location SDK (not served): the listener base class newer code extends;
 * a LocationClient takes it like any BDLocationListener.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
