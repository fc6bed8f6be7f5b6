/*
 * Presenter contract for second-generation locks addressed by a token string. Opening and clearing
 * need both the middle and the communication key. getNextLog pages logs by passing the last log
 * read, and offline keys are fetched and written. Unlock logs are saved offline with full details,
 * or after reconnecting with just lock ID, token and operation type. The NB lock is driven by user
 * token to open, query battery and format.
 */
package com.example.mylibrary.contract;

import com.example.mylibrary.base.BasePresenter;
import com.example.mylibrary.base.IView;

public interface VersionTwoContract {

    abstract class Presenter extends BasePresenter implements IView {

        public Presenter() {
            super();
        }

        /**
         * 开锁
         */
        public abstract void openLock(String token, byte[] middleKey,byte[] comunicationKey,byte[]optBuffer);

        /**
         * 初始化锁
         */
        public abstract void  clearBlueToothLock(String token, byte[] buffer, byte[] middleKey,byte[]comunicationKey);

        /**
         *  离线时保存开锁日志
         */
        public abstract void offlineBillInfo(String lockId,int optType,int buckleNo,String operateTime,String endTime,String keyId,String keyName);

        /**
         *  手机连接上锁后再保存开锁日志
         */
        public abstract void offlineBillInfo2(String lockId,String qdToken,int optType);

        /**
         * 读取锁状态信息
         */
        public abstract void getSecurityInfo(String token);

        /**
         * 读取日志信息
         */
        public abstract void getNextLog(String token,byte[]lastLog);

        /**
         * 获取离线钥匙数据
         */
        public abstract void getKeyOffline(String token) ;

        /**
         * 写离线钥匙
         */
        public abstract void writeLockCode(String token,byte[]optBuffer,byte[]keyStr);



        /**
         * 开电信锁
         */
        public abstract void openJGNbLock(String userToken);

        /**
         * 电信锁电量查询
         */
        public abstract void queryElectricity(String userToken);

        /**
         * 格式化
         */
        public abstract void writeEmptyCode(String userToken);
    }


    /**
     * Adds nothing beyond showMessage.
     */
    interface View extends IView {

    }
}
