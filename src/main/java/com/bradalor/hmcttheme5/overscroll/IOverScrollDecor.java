package com.bradalor.hmcttheme5.overscroll;

/**
 * A view decorated with over-scroll behaviour; passed to the over-scroll listeners.
 */
public interface IOverScrollDecor {
}
