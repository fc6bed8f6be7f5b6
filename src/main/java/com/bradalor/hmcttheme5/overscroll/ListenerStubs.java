/*
 * Supplies do-nothing implementations of the over-scroll update and state listener interfaces, for
 * places where a listener is required but no reaction is wanted; classes nested in an interface
 * are implicitly public and static.
 */
package com.bradalor.hmcttheme5.overscroll;

public interface ListenerStubs
{
    public class OverScrollUpdateListenerStub implements IOverScrollUpdateListener
    {
        @Override
        public void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset)
        {
        }
    }

    public class OverScrollStateListenerStub implements IOverScrollStateListener
    {
        @Override
        public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState)
        {
        }
    }
}
