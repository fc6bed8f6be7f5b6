/*
 * Callback that is handed a SwipeMenu to set up.
 */
package com.bradalor.hailianphone.ui.pulltorefresh;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
