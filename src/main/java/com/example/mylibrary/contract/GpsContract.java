/*
 * Groups the GPS lock presenter and view. The presenter opens a lock by token, IMEI and version,
 * and reads lock information by token.
 */
package com.example.mylibrary.contract;

import com.example.mylibrary.base.BasePresenter;
import com.example.mylibrary.base.IView;

public interface GpsContract {

    abstract class Presenter extends BasePresenter implements IView {

        public Presenter(){super();}

        /**
         * gps类型的锁开锁
         */
        public abstract void openGpsLock(String token,String imei,int version);

        /**
         * 读取锁的信息
         */
        public abstract void readGpsInfo(String token);
    }


    interface View extends IView {

    }
}
