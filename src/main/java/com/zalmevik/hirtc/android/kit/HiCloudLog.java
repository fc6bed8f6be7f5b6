/*
 * Process-wide logger that also receives WebRTC log messages. Each message at or above the
 * severity threshold goes to logcat when console output is on, to a rotating set of files in a
 * chosen directory, and to an optional user callback. File work runs on one HandlerThread:
 * messages are formatted on the caller's thread, and the write, the file rotation and the path and
 * close-mode changes are posted there, so they run in posting order. Nothing reaches a file until
 * setLogDirPath succeeds, and dispose quits the thread, after which file work is dropped.
 */
package com.zalmevik.hirtc.android.kit;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCEventHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.webrtc.Loggable;
import org.webrtc.Logging;

public class HiCloudLog implements Loggable {

    private static final String TAG    = "HiCloudLog";
	/**
	 * Number of file slots, named rtc0 to rtc4.
	 */
	private static final int    LOG_FILE_MAX = 5;

    /**
     * Size cap per file; written text is counted in characters, added to the file's length as
     * found when it was opened.
     */
    private static final int MAX_LOG_SIZE = 20*1000*1000; //20M
    /**
     * The stream is flushed once more than this many characters have been written since the last
     * flush.
     */
    private static final int FLUSH_LOG_SIZE = 1000*10;
    private static final String PLAIN_SUFFIX = ".log";
    private static final String COMPRESS_SUFFIX = ".gz";


    private OutputStream out = null;
    private int outputSize = 0;
    /**
     * Threshold: messages whose severity is below it are dropped; volatile, so a change is seen at
     * once by all logging threads.
     */
    private volatile Logging.Severity logSeverity = Logging.Severity.LS_VERBOSE;
    private HiCloudRTCBase.LogLevel logUserSeverity = HiCloudRTCBase.LogLevel.Error;
    private volatile boolean consoleEnable = true;
    private volatile boolean compressEnable = false;
	private HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback = null;
	
	private String logPath = null;
	private String usedLogName = null;
	
    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable state and timestamps are
     * formatted on each caller's thread.
     */
    private static final ThreadLocal<SimpleDateFormat> SDF = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        }
    };

    private final Handler logHandler;
    /**
     * Volatile for the double-checked creation in sharedInstance.
     */
    private static volatile HiCloudLog hiCloudLog = null;
	private long totalWriteSize = 0;
	private boolean logClose  = false;
	
    /**
     * Every static logging call goes through here, so logging after destroyInstance creates a new
     * instance with a new thread and no log path.
     */
    public static HiCloudLog sharedInstance() {
        if (hiCloudLog == null) {
            synchronized (HiCloudLog.class) {
                if (hiCloudLog == null) {
                    hiCloudLog = new HiCloudLog();
                }
            }
        }
        return hiCloudLog;
    }

    public static void destroyInstance() {
        synchronized (HiCloudLog.class) {
            if (hiCloudLog != null) {
                hiCloudLog.dispose();
                hiCloudLog = null;
            }
        }
    }

    /**
     * Posts close mode off, so later writes keep the file open and flush in batches.
     */
    public static void startLogging() {
        synchronized (HiCloudLog.class) {
            if (hiCloudLog != null) {
                hiCloudLog.flushLogFile(false);
            }
        }
    }

    /**
     * Posts close mode on, so each later write closes the file after writing, until startLogging
     * is called.
     */
    public static void flush() {
        synchronized (HiCloudLog.class) {
            if (hiCloudLog != null) {
                hiCloudLog.flushLogFile(true);
            }
        }
    }
	
	/**
	 * Appends a CRLF unless the text already ends with a newline: "abc" becomes "abc\r\n", while
	 * "abc\n" and an empty string are unchanged.
	 */
	private static String addNewLineAtRareIfNeeded(String msg)
    {
		String newMsg = msg;
		if(!TextUtils.isEmpty(msg) && msg.lastIndexOf("\n") != (msg.length() - 1)) {
			newMsg = msg+"\r\n";
		}
		return newMsg;
    }

    private HiCloudLog() {
		HandlerThread thread = new HandlerThread("HiCloudLog");
		thread.start();
        this.logHandler = new Handler(thread.getLooper());
    }

    public static void v(String tag, String msg) {
        HiCloudLog instance = HiCloudLog.sharedInstance();
        instance.onLogMessage(msg, Logging.Severity.LS_VERBOSE, tag);
    }

    /**
     * Debug messages are logged at LS_INFO, the same level as i.
     */
    public static void d(String tag, String msg) {
        HiCloudLog instance = HiCloudLog.sharedInstance();
        instance.onLogMessage(msg, Logging.Severity.LS_INFO, tag);
    }

    public static void i(String tag, String msg) {
        HiCloudLog instance = HiCloudLog.sharedInstance();
        instance.onLogMessage(msg, Logging.Severity.LS_INFO, tag);
    }

    public static void w(String tag, String msg) {
        HiCloudLog instance = HiCloudLog.sharedInstance();
        instance.onLogMessage(msg, Logging.Severity.LS_WARNING, tag);
    }

    public static void e(String tag, String msg) {
        HiCloudLog instance = HiCloudLog.sharedInstance();
        instance.onLogMessage(msg, Logging.Severity.LS_ERROR, tag);
    }

    /**
     * Fatal messages are logged at LS_ERROR, the same level as e.
     */
    public static void f(String tag, String msg) {
        HiCloudLog instance = HiCloudLog.sharedInstance();
        instance.onLogMessage(msg, Logging.Severity.LS_ERROR, tag);
    }
	
	/**
	 * Posted rather than set directly, so the change takes effect after the writes queued before
	 * it.
	 */
	private void flushLogFile(final boolean close) {
		logHandler.post(()->{
			logClose = close;
		});
    }
	
	private void setLogPath(final String path) {
		logHandler.post(()->{
			logPath = path;
		});
	}

	/**
	 * Re-posts itself when called off the log thread. Resetting both counters makes the next write
	 * reopen the file and read its length again.
	 */
	private void closeLogFile() {
		if(logHandler.getLooper().getThread() != Thread.currentThread()) {
			postRunnable(()->{closeLogFile();});
			return;
		}
		outputSize = 0;
		totalWriteSize = 0;
		try {
			if (out != null) {
				out.close();
				out = null;
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * Sets close mode, then closes the file and stops the looper; quitSafely lets messages already
     * queued run first, while quit on older APIs drops them.
     */
    public void dispose() {
        flushLogFile(true);
		postRunnable(()->{
			closeLogFile();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				logHandler.getLooper().quitSafely();
			} else {
				logHandler.getLooper().quit();
			}
		});
    }

	
    /**
     * Debug is folded into Info and Fatal into Error.
     */
    public void setLogLevel(HiCloudRTCBase.LogLevel level) {
        logSeverity = levelTransform(level);
    }

    public void setConsoleEnabled(boolean enabled) {
        consoleEnable = enabled;
    }
    public void setLogCompressEnabled(boolean enabled) {
        compressEnable = enabled;
    }
	
    /**
     * Returns false for a null or empty path or when the directory cannot be created. On success
     * the new path and a close are posted in that order, so the next write opens the current file
     * name under the new directory.
     */
    public boolean setLogDirPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		
		boolean result = true;
		File logPath = new File(path);
		if(!logPath.exists()) {
			result = logPath.mkdirs();
		}
		
		if(result) {
			setLogPath(path);
			closeLogFile();
		}
		return result;
    }
	
    public void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback) {
        this.callback = callback;
    }
	
    /**
     * Example: slot 2 gives "rtc2.gz" with compression on and "rtc2.log" with it off.
     */
    private String makeLogFileName(int fileNo) {
		return "rtc" + fileNo + (compressEnable? COMPRESS_SUFFIX:PLAIN_SUFFIX);
    }
	
	/**
	 * Runs on the log thread. It picks the first slot that does not exist, creating it, or whose
	 * file is under the size cap. If all five are full, the least recently modified one is deleted
	 * and recreated empty; for example, with rtc0 to rtc4 all at the cap and rtc3 oldest, rtc3 is
	 * reused. On an IOException the previous name is restored.
	 */
	private void switchFile() {
		if(logHandler.getLooper().getThread() != Thread.currentThread()) {
			postRunnable(()->{switchFile();});
			return;
		}
		if(logPath == null) {
			return;
		}
		String lastLog = usedLogName;
		try {
			File to;
			usedLogName = null;
			long timestamp = Long.MAX_VALUE;
			String oldFileName = null;
			//find old file
			for(int i = 0; i < LOG_FILE_MAX;i++) {
				String name = makeLogFileName(i);
				File from = new File(logPath, name);
				if(!from.exists()) {
					from.createNewFile();
					usedLogName = name;
					break;
				} 
				if(from.length() < MAX_LOG_SIZE) {
					usedLogName = name; 
					break;
				}
				if(from.lastModified() < timestamp) {
					timestamp = from.lastModified();
					oldFileName = name;
				}
				
			}
			
			if(usedLogName == null) {
				if(oldFileName != null) {
					usedLogName = oldFileName;
				} else {
					usedLogName = makeLogFileName(0);
				}
				to = new File(logPath, usedLogName);
				to.delete();
				to.createNewFile();			
			}
			
			Log.d(TAG, "switchFile path:" + logPath + ",usedLogName:" + usedLogName);
		} catch (IOException e) {
			//reset usedLogName if exception
			Log.e(TAG, "switchFile path:" + logPath + "error:" + e +", revert to backup file:" + lastLog);
			usedLogName = lastLog;
		}
	}

    /**
     * Maps user levels to WebRTC severities: Debug and Info become LS_INFO, Error and Fatal become
     * LS_ERROR, and any unlisted level falls back to LS_ERROR.
     */
    private Logging.Severity levelTransform(HiCloudRTCBase.LogLevel logLevel) {
        Logging.Severity severity;
        switch (logLevel) {
            case Verbose:
                severity = Logging.Severity.LS_VERBOSE;
                break;
            case Debug:
            case Info:
                severity = Logging.Severity.LS_INFO;
                break;
            case Warn:
                severity = Logging.Severity.LS_WARNING;
                break;
            case Error:
            case Fatal:
                severity = Logging.Severity.LS_ERROR;
                break;
            case None:
                severity = Logging.Severity.LS_NONE;
                break;
            default:
                severity = Logging.Severity.LS_ERROR;
                break;
        }
        return severity;
    }

    /**
     * Reverse mapping for the callback: LS_INFO always comes back as Info, and LS_ERROR or any
     * other value as Error.
     */
    private HiCloudRTCBase.LogLevel severityTransform(Logging.Severity logLevel) {
        HiCloudRTCBase.LogLevel severity;
        switch (logLevel) {
            case LS_VERBOSE:
                severity = HiCloudRTCBase.LogLevel.Verbose;
                break;
            case LS_INFO:
                severity = HiCloudRTCBase.LogLevel.Info;
                break;
            case LS_WARNING:
                severity = HiCloudRTCBase.LogLevel.Warn;
                break;
            case LS_NONE:
                severity = HiCloudRTCBase.LogLevel.None;
                break;
            default:
                severity = HiCloudRTCBase.LogLevel.Error;
                break;
        }
        return severity;
    }
	
	private void consoleLogging(String message, Logging.Severity severity, String tag) {
        if (!consoleEnable) {
            return;
        }

        switch (severity) {
            case LS_VERBOSE:
                Log.v(tag, message);
                break;
            case LS_INFO:
                Log.i(tag, message);
                break;
            case LS_WARNING:
                Log.w(tag, message);
                break;
            case LS_ERROR:
                Log.e(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
        }
	}

	/**
	 * Drops the runnable with a warning once the HandlerThread has exited after dispose; a null
	 * runnable is ignored.
	 */
	private void postRunnable(final Runnable runnable) {
		if(!logHandler.getLooper().getThread().isAlive()) {
			Log.w(TAG, "system already disposed!!!");
			return;
		}
		if(runnable != null) {
			logHandler.post(runnable);
		}
	}
	
	/**
	 * The line is built on the caller's thread, so the pid and tid are those of the logging
	 * thread, laid out as "time level|pid tid|tag|message". Only the write is posted.
	 */
	private void fileLogging(String message, Logging.Severity severity, String tag) {
		String timeStamp = SDF.get().format(new Date());
		String levelStr = "D";
        switch (severity) {
            case LS_VERBOSE:
                levelStr = "V";
                break;
            case LS_INFO:
                levelStr = "I";
                break;
            case LS_WARNING:
                levelStr = "W";
                break;
            case LS_ERROR:
                levelStr = "E";
                break;
        }
		String msg = timeStamp+" "+levelStr+"|"+android.os.Process.myPid()+" "+android.os.Process.myTid()+"|"+tag+"|"+addNewLineAtRareIfNeeded(message);
		postRunnable(()->{
			try{
				if(logPath == null) {
					return;
				}
				
				// Rotation runs inline here because this code is already on the log thread.
				if(totalWriteSize >= MAX_LOG_SIZE || usedLogName == null) {
					closeLogFile();
					switchFile();
				}
				
				if (out == null && usedLogName != null) {
					File logFile = new File(logPath, usedLogName);
					// The count starts from the file's current length, so appending to a partly
					// filled file still respects the cap.
					totalWriteSize = logFile.length();
					if(usedLogName.contains(PLAIN_SUFFIX)) {
						out = new BufferedOutputStream(new FileOutputStream(logFile, true));
					} else {
						// Each reopen in compressed mode appends a new gzip member to the same
						// file.
						out = new GZIPOutputStream(new FileOutputStream(logFile, true));
					}
				}
				
				if(out != null){
					out.write(msg.getBytes());
					// Counts characters rather than encoded bytes.
					outputSize += msg.length();
					totalWriteSize += msg.length();
					// In close mode the file is closed after every message and reopened by the
					// next one.
					if(logClose) {
						closeLogFile();
					} else if (outputSize > FLUSH_LOG_SIZE) {
						out.flush();
						outputSize = 0;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "onLogMessage error:" + e);
			}
		});
	}

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        // Compares enum order: with the threshold at LS_WARNING, an LS_INFO message is dropped.
        if (logSeverity.compareTo(severity) > 0) {
			/*-------------------------------------*/
            /* don't log according loglevel         */
            /*-------------------------------------*/

            return;
        }

		/*---------------------------------------------*/
        /*    log message with console, file and callback */
        /*---------------------------------------------*/
        consoleLogging(message, severity, tag);
		fileLogging(message, severity, tag);
        // Read once into a local, so a concurrent setLogCallback(null) between the check and the
        // call has no effect on this message.
        HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback = this.callback;
        if(callback != null) {
            callback.onLog(message, severityTransform(severity), tag);
        }
    }
}
