/*
 * Callback reporting which numpad key type was pressed.
 */
package com.bradalor.hailianphone.ui;

public interface NumPadTypeListener {
    void onNumPadType(int numPadType);
}
