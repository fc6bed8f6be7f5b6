/*
 * Runs lock replies on the given looper's thread. LockNotifyListener turns notifications into
 * messages whose what code names the reply, and this handler turns each one into BleManager calls,
 * listener callbacks and sounds. A 263 frame drives the lock flows: it loads the lock id and
 * session into versionTwoPresent and, by operationMode, starts a clear, an open/close or a code
 * write, whose results arrive in later messages. The lock mode and open state kept from the last
 * 263 frame choose the sound for a later 257 reply, so that frame must come first. Offline setup
 * goes 16 then 17, and offline log records arrive as 18 frames, each answered by asking for the
 * next.
 */
package com.example.mylibrary;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.mylibrary.util.StringUitl;

final class BleMessageHandler extends Handler {
    /**
     * Lock mode byte from the last 263 frame; 2 enables clearing in mode 1, blocks encoding in
     * mode 2 and picks the open/close sound on a 257 reply.
     */
    private byte lockMode;
    /**
     * Open-state byte from the last 263 frame; 0 maps to command {1,1} and 1 to {1,2}, and it
     * picks between the close and unlock sounds.
     */
    private byte openState;
    private BleManager manager;
    /**
     * Two-byte command last built for clearBlueToothLock or openLock; it stays set between
     * messages.
     */
    private byte[] commandBytes;

    BleMessageHandler(BleManager bleManager, Looper looper) {
        super(looper);
        this.manager = bleManager;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // 261 and 262 carry a result byte that is not read; they only report connect or disconnect
        // with code 0.
        if (261 == message.what) {
            this.manager.onConnectSuccess(0);
        } else if (262 == message.what) {
            this.manager.onDisConnect(0);
        } else if (263 == message.what) {
            byte[] frame = (byte[]) message.obj;
            // Needs 59 bytes: 11 leading bytes plus the 48-byte body read below.
            if (frame == null || frame.length < 59) {
                return;
            }
            // Moves the 48 body bytes from offset 11 to the start of the same array, so offsets 4,
            // 40, 2 and 3 below are received bytes 15, 51, 13 and 14; arraycopy handles the
            // overlap as if through a temporary copy.
            System.arraycopy(frame, 11, frame, 0, 48);
            // Lock id (16 bytes) and session (8 bytes) are stored in versionTwoPresent and passed
            // to whichever command follows.
            System.arraycopy(frame, 4, this.manager.versionTwoPresent.st_lock_id, 0, 16);
            System.arraycopy(frame, 40, this.manager.versionTwoPresent.st_session, 0, 8);
            StringUitl.byte2hex(this.manager.versionTwoPresent.st_lock_id).replace(" ", "").trim();
            this.lockMode = frame[2];
            this.openState = frame[3];
            // Mode 1 on a non-JGLOCKNB lock clears the code only when lock mode is 2; any other
            // mode byte is reported as an empty lock with a sound.
            if (1 == this.manager.operationMode && !this.manager.mDevice.getName().startsWith("JGLOCKNB")) {
                if (2 == frame[2]) {
                    new StringBuilder("服役状态").append(frame[2]);
                    this.commandBytes = new byte[]{(byte) 3, (byte) 3};
                    this.manager.versionTwoPresent.clearBlueToothLock(this.manager.mac, this.commandBytes, this.manager.versionTwoPresent.st_session, this.manager.versionTwoPresent.st_lock_id);
                } else {
                    if (this.manager.clearCodeListener != null) {
                        this.manager.clearCodeListener.onFail(this.manager.exceptionUtils.getEmptyCode(), "锁具是空锁");
                    }
                    playSound(R.raw.nulllock);
                }
            } else if (2 != this.manager.operationMode || this.manager.mDevice.getName().startsWith("JGLOCKNB")) {
                if (this.manager.operationMode == 0) {
                    // For example, received byte 14 equal to 1 builds {1,2}; 0 builds {1,1}.
                    if (frame[3] == (byte) 0) {
                        this.commandBytes = new byte[]{(byte) 1, (byte) 1};
                        new StringBuilder("锁开关状态：开").append(frame[3]);
                    } else if (1 == frame[3]) {
                        this.commandBytes = new byte[]{(byte) 1, (byte) 2};
                        new StringBuilder("锁开关状态：关").append(frame[3]);
                    }
                    this.manager.versionTwoPresent.openLock(this.manager.mac, this.commandBytes, this.manager.versionTwoPresent.st_session, this.manager.versionTwoPresent.st_lock_id);
                }
            } else if (2 != frame[2]) {
                this.manager.versionTwoPresent.writeLockCode(this.manager.mac, this.manager.versionTwoPresent.st_session, this.manager.versionTwoPresent.st_lock_id);
            } else {
                String tag = this.manager.TAG;
                if (this.manager.encodeListener != null) {
                    this.manager.encodeListener.onFail(this.manager.exceptionUtils.getENCODE(), "锁具已编码");
                }
            }
        } else if (260 == message.what) {
            byte byteValue = ((Byte) message.obj).byteValue();
            // Result byte 0 means success; any other value is both the error code and the key for
            // the message text from exceptionUtils.
            if (byteValue == (byte) 0) {
                this.manager.writeCodeListener.onSuccess(0);
                playSound(R.raw.codews);
            } else {
                this.manager.writeCodeListener.onFail(byteValue, this.manager.exceptionUtils.ExceptionUtils(byteValue));
                playSound(R.raw.codewf);
            }
        } else if (264 == message.what) {
            byte byteValue = ((Byte) message.obj).byteValue();
            // JGLOCKNB reply: success sends openJGNbLock instead of reporting, failure goes to the
            // open listener only.
            if (byteValue == (byte) 0) {
                this.manager.versionTwoPresent.openJGNbLock(this.manager.mac);
            } else if (this.manager.openLockListener2 != null) {
                this.manager.openLockListener2.onFail(byteValue, this.manager.exceptionUtils.ExceptionUtils(byteValue));
            }
        } else if (257 == message.what) {
            byte byteValue = ((Byte) message.obj).byteValue();
            // Failures go to the open listener when set, else the close listener; the same
            // precedence holds for every success below.
            if (byteValue != (byte) 0) {
                if (this.manager.openLockListener2 != null) {
                    this.manager.openLockListener2.onFail(byteValue, this.manager.exceptionUtils.ExceptionUtils(byteValue));
                } else if (this.manager.closeLockListener2 != null) {
                    this.manager.closeLockListener2.onFail(byteValue, this.manager.exceptionUtils.ExceptionUtils(byteValue));
                }
            } else if (2 == this.lockMode || this.openState != 0) {
                if (2 == this.lockMode) {
                    if (this.openState == (byte) 0) {
                        playSound(R.raw.colselocksuccess);
                    } else {
                        playSound(R.raw.unlocksuccess);
                    }
                    if (this.manager.openLockListener2 != null) {
                        this.manager.openLockListener2.onSuccess(byteValue);
                    } else if (this.manager.closeLockListener2 != null) {
                        this.manager.closeLockListener2.onSuccess(byteValue);
                    }
                } else {
                    playSound(R.raw.ulockslocknotcode);
                    if (this.manager.openLockListener2 != null) {
                        this.manager.openLockListener2.onSuccess(byteValue);
                    } else if (this.manager.closeLockListener2 != null) {
                        this.manager.closeLockListener2.onSuccess(byteValue);
                    }
                }
            } else if (this.manager.openLockListener2 != null) {
                this.manager.openLockListener2.onSuccess(byteValue);
            } else if (this.manager.closeLockListener2 != null) {
                this.manager.closeLockListener2.onSuccess(byteValue);
            }
        } else if (258 == message.what) {
            byte byteValue = ((Byte) message.obj).byteValue();
            // Clear result: 0 plays the clear sound and reports success, returning early so the
            // failure call runs only on a nonzero byte.
            if (byteValue == (byte) 0) {
                playSound(R.raw.clearlock);
                this.manager.clearCodeListener.onSuccess(0);
                return;
            }
            this.manager.clearCodeListener.onFail(byteValue, this.manager.exceptionUtils.ExceptionUtils(byteValue));
        } else if (259 == message.what) {
            byte byteValue = ((Byte) message.obj).byteValue();
            String tag = this.manager.TAG;
            // Encode result goes only to encodeListener and is skipped when it is unset.
            if (byteValue == (byte) 0) {
                if (this.manager.encodeListener != null) {
                    this.manager.encodeListener.onSuccess(0);
                }
            } else if (this.manager.encodeListener != null) {
                this.manager.encodeListener.onFail(byteValue, this.manager.exceptionUtils.ExceptionUtils(byteValue));
            }
        } else if (265 == message.what) {
            byte byteValue = ((Byte) message.obj).byteValue();
            // Battery reply reverses the usual rule: 0 is a failure and any other byte is passed
            // on as the reading, e.g. 0x50 reports 80.
            if (byteValue == (byte) 0) {
                this.manager.electricityListener2.onFail(1, "查询电量失败");
            } else {
                this.manager.electricityListener2.onSuccess(0, byteValue);
            }
        } else if (16 == message.what) {
            if (((Byte) message.obj).byteValue() == (byte) 0) {
                // First offline step succeeded: send offlineBillInfo2 with versionTwoPresent's
                // mLockId and mSum; message 17 later reports the final outcome to the same
                // listener.
                this.manager.versionTwoPresent.offlineBillInfo2(this.manager.mac, this.manager.versionTwoPresent.mLockId, this.manager.versionTwoPresent.mSum);
            } else {
                this.manager.offlineLockListener.onFail(1, "钥匙脱机设置失败");
            }
        } else if (17 == message.what) {
            if (((Byte) message.obj).byteValue() == (byte) 0) {
                this.manager.offlineLockListener.onSuccess(0);
            } else {
                this.manager.offlineLockListener.onFail(1, "钥匙脱机设置失败");
            }
        } else if (18 == message.what) {
            byte[] frame = (byte[]) message.obj;
            // Needs 39 bytes so that the result byte at index 38 exists.
            if (frame == null || frame.length < 39) {
                return;
            }
            // An index of 0xFF marks the end of the offline log
            if (-1 == frame[11] || -1 == frame[12]) {
                StringUitl.byte2hex(frame);
                this.manager.offlineDataListener.onFinish();
                return;
            }
            // Record layout: bytes 11-12 index, 13-19 data, 20-35 id, 36 value, 38 result; data
            // and id are passed on as hex without spaces.
            byte[] logIndex = new byte[2];
            System.arraycopy(frame, 11, logIndex, 0, 2);
            byte[] dataBytes = new byte[7];
            System.arraycopy(frame, 13, dataBytes, 0, 7);
            String dataHex = StringUitl.byte2hex(dataBytes).replace(" ", "");
            byte[] idBytes = new byte[16];
            System.arraycopy(frame, 20, idBytes, 0, 16);
            String idHex = StringUitl.byte2hex(idBytes).replace(" ", "");
            byte logValue = frame[36];
            byte resultCode = frame[38];
            // The next record is requested with this record's index before this one is reported,
            // so the log keeps coming even when this record failed.
            this.manager.versionTwoPresent.getNextLog(this.manager.mac, logIndex);
            if (resultCode == (byte) 0) {
                this.manager.offlineDataListener.onSuccess(0, logValue, dataHex, idHex);
            } else {
                this.manager.offlineDataListener.onFail(resultCode, "操作失败");
            }
        }
    }

    /** Plays a lock reply's sound, releasing the player of the one before. */
    private void playSound(int soundId) {
        // Releasing first means the manager holds at most one player at a time.
        if (this.manager.soundPlayer != null) {
            this.manager.soundPlayer.release();
        }
        this.manager.soundPlayer = MediaPlayer.create(this.manager.bleContext, soundId);
        this.manager.soundPlayer.start();
    }
}
