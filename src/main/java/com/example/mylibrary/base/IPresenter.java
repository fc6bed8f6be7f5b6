/*
 * Lifecycle contract: onStart for setup and onDestroy for releasing resources.
 */
package com.example.mylibrary.base;

public interface IPresenter {

    /**
     * 做一些初始化操作
     */
    void onStart();

    /**
     * 在此通知开发者来释放资源
     */
    void onDestroy();
}
