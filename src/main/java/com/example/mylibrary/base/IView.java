/*
 * Lets presenters hand a non-null message string to the view for display.
 */
package com.example.mylibrary.base;

import androidx.annotation.NonNull;

public interface IView {


    /**
     * @param message 消息内容
     */
    void showMessage(@NonNull String message);

}
