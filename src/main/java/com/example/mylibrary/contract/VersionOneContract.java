/*
 * Presenter contract for first-generation locks keyed by lock ID or MAC, whose parameters chain
 * through keys. creatCommunicationKey takes an encrypted token. Binding, time checks, open/close
 * and creatMiddleKey take the communication key. readLockInfo, setKeyStrToKeyBuckle and
 * checkBlueToothKeyTime take the middle key, so each stage needs the output of the one before.
 * Activating keys, setting key status and initialising lock info take only a lock ID.
 */
package com.example.mylibrary.contract;

import com.example.mylibrary.base.BasePresenter;
import com.example.mylibrary.base.IView;

public interface VersionOneContract {

    abstract class Presenter extends BasePresenter implements IView {

        public Presenter() {
            super();
        }

        /**
         * 锁校验APP
         */
        public abstract void mLockIdentifyApp(String lockId, byte[] Rand);

        /**
         * 激活钥匙
         */
        public abstract void mActivateKey(String lockId);

        //生成通信密钥
        public abstract void creatCommunicationKey(String lockId, byte[] encryptToken);

        /**
         * 绑定蓝牙锁
         */
        public abstract void mBindBlueToothLock(String lockId, byte[] communicationKey);

        /**
         * 检测蓝牙锁是否在线
         */
        public abstract void checkBlueToothLockTime(String lockId, byte[] communicationKey);

        /**
         * 开锁或者关锁
         */
        public abstract void closeOpenBlueToothLock(String mac, byte[] communicationKey, byte[] buffer, int type);

        /**
         * 获取中间值
         */
        public abstract void creatMiddleKey(String mac, byte[] communicationKey);

        /**
         * 查询锁状态
         */
        public abstract void readLockInfo(String mac, byte[] middleKey);

        /**
         *  APP校验验证锁
         */
        public abstract void appIdentifyLock(String lockId);

        /**
         * 修改服务器关于锁的锁ID，更新后台锁ID状态
         */
        public abstract void modifyLockId(String oldLockId,String newLockId,int type);

        /**
         * 分配钥匙，写入MCU
         */
        public abstract void setKeyStrToKeyBuckle(String mac, byte[] mMiddleKey, byte[] buffer,byte[]keyStr,int keyNum,String keyId,String Keyname);

        /**
         * 设置钥匙的状态
         */
        public abstract void setKeyStatus(String lockId,int status);

        /**
         * 初始化锁信息
         */
        public abstract void initLockInfo(String lockId);


        /**
         * 检测蓝牙钥匙
         */

        public abstract void checkBlueToothKeyTime(String key, String keyId, byte[] mMiddleKey);



    }


    /**
     * Adds nothing beyond showMessage.
     */
    interface View extends IView {

    }
}
