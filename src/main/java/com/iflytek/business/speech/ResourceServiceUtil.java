/*
 * Wraps a bound connection to the resource service in the com.iflytek.speechsuite package and
 * exposes its list, download and parameter calls as synchronous methods that return error codes.
 * The constructor binds; when the connection arrives, onServiceConnected stores the
 * IResourceService and initializes it with the stored init params and listener, and until then
 * every operation returns 800025. Each operation replaces a null Bundle, copies the resource type
 * from the init params into it and forwards it, mostly together with the listener, which receives
 * later outcomes through onEvent. A failed remote call or a service disconnect triggers a fresh
 * bind, and destroy disconnects, unbinds and drops the service and listener.
 */
package com.iflytek.business.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * 资源服务助手类。该类提供{@link #getList(Bundle)}等方法来获取资源信息、下载资源，以及资源管理。
 * <br>
 * <p>
 * 说明：运行环境中必须存在科大讯飞语音服务。
 */
public class ResourceServiceUtil {

  private final String TAG = "ResourceServiceUtil";

  private final String ACTION_RESOURCE_SERVICE = "com.iflytek.speechsuite.ResourceService";

  /**
   * One instance is shared by every bind and unbind, since unbindService must receive the same
   * connection object that was passed to bindService.
   */
  private final ServiceConnection mConn = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Logging.i(TAG, "onServiceConnected | name = " + name + ", service = " + service);

      try {
        // The service is initialized with the same init params and listener that later requests
        // rely on. If initService throws, the failure is only logged and mService keeps the value
        // already assigned.
        mService = IResourceService.Stub.asInterface(service);
        mService.initService(mInitParams, mListener);
      } catch (Throwable e) {
        Logging.e(TAG, "", e);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Logging.i(TAG, "onServiceDisconnected | name = " + name);


      if (mListener != null) {
        try {
          // Tells the client the link is gone before rebinding, sending zero extras and a null
          // Bundle.
          mListener.onEvent(EVENT_SERVICE_DISCONNECTED, 0, 0, null);
        } catch (Throwable e) {
          Logging.e(TAG, "", e);
        }
      }

      // 断开后重新绑定服务
      stopResourceService();
      // Binds again with BIND_AUTO_CREATE after unbinding, so if the bind succeeds a new
      // onServiceConnected runs initService again.
      startResourceService();
    }
  };

  private Context mCtx = null;

  private IResourceServiceListener mListener = null;

  private IResourceService mService = null;

  private Bundle mInitParams = null;

  /**
   * 服务已连接事件。
   */
  public static final int EVENT_SERVICE_CONNECTED = 10001;

  /**
   * 服务已断开事件。
   */
  public static final int EVENT_SERVICE_DISCONNECTED = 10002;

  /**
   * 获取列表完成事件。
   */
  public static final int EVENT_GET_LIST_OK = 10101;

  /**
   * 获取列表失败事件。
   */
  public static final int EVENT_GET_LIST_ERROR = 10102;

  /**
   * 下载错误事件。
   */
  public static final int EVENT_DOWNLOAD_ERROR = 10201;

  /**
   * 下载开始事件。
   */
  public static final int EVENT_DOWNLOAD_START = 10202;

  /**
   * 下载进度事件。
   */
  public static final int EVENT_DOWNLOAD_PROGRESS = 10203;

  /**
   * 下载完成事件。
   */
  public static final int EVENT_DOWNLOAD_FINISH = 10204;

  public static final String RESOURCE = "resource";
  public static final String LISTEN = "listen";
  public static final String ASR = "asr";
  public static final String TTS = "tts";

  /**
   * Bundle key names; within this class only KEY_RES_TYPE and KEY_SDK_VERSION_CODE are read or
   * written.
   */
  public static final String KEY_ID = "id";
  public static final String KEY_NAME = "name";
  public static final String KEY_DESC = "desc";
  public static final String KEY_KEY = "key";
  public static final String KEY_IN_KEY = "in_key";
  public static final String KEY_OUT_KEY = "out_key";
  public static final String KEY_SIZE = "size";
  public static final String KEY_ACCENT = "accent";
  public static final String KEY_RES_TYPE = "res_type";
  public static final String KEY_SUB_RES_TYPE = "sub_res_type";
  public static final String KEY_TITLE = "title";
  public static final String KEY_VALUE = "value";
  public static final String KEY_RESOURCE_SIZE = "resource_size";
  public static final String KEY_CURRENT_BYTES = "current_bytes";
  public static final String KEY_LISTEN_SIZE = "listen_size";
  public static final String KEY_IS_CACHED = "is_cached";
  public static final String KEY_LIST_DATA = "list_data";
  public static final String KEY_IS_CHECK_FILE = "is_check_file";
  public static final String KEY_SDK_VERSION_CODE = "sdk_version_code";
  public static final String KEY_VERSION_CODE = "version_code";
  public static final String KEY_VERSION_NAME = "version_name";
  public static final String KEY_FILE_PATHS = "file_paths";
  public static final String KEY_ERROR_DETAIL = "error_detail";
  public static final String KEY_ACTIVITY_NAME = "activity_name";
  public static final String KEY_TIMEOUT = "timeout";

  public static final String RES_KEY_VALUES = "res_key_values";
  public static final String IS_RESOURCE_EXIST = "is_resource_exist";
  public static final String SELECTED_SPEAKER_NAME = "selected_speaker_name";

  /**
   * Put into the init params by the constructor, so the service receives this value under
   * KEY_SDK_VERSION_CODE with initService.
   */
  public static final int SDK_VERSION_CODE = 1001;

  /**
   * 资源服务助手的构造函数。
   *
   * @param ctx 上下文，非空引用表征有效的上下文
   * @param initParams 初始参数，不为空时应包含{@link #KEY_RES_TYPE}信息，表征资源类型
   * @param listener 回调接口，非空时当创建过程出现错误，会回调{@link IResourceServiceListener#onEvent
   * (int, int, int, android.os.Bundle)}
   */
  public ResourceServiceUtil(Context ctx, Bundle initParams,
      final IResourceServiceListener listener) {
    Logging.d(TAG, "create begin");
    // Keeps the application context so the binding does not depend on the lifetime of the passed
    // component; ctx must be non-null.
    mCtx = ctx.getApplicationContext();

    mInitParams = initParams;
    if (mInitParams != null) {
      // This writes into the caller's Bundle itself, not into a copy.
      mInitParams.putInt(KEY_SDK_VERSION_CODE, SDK_VERSION_CODE);
    }

    mListener = listener;

    // When bindService returns false no connection callbacks follow, so the listener is told
    // directly, with 800027 as the first extra.
    final boolean isSucceeded = startResourceService();
    if (!isSucceeded) {
      if (mListener != null) {
        try {
          mListener.onEvent(EVENT_SERVICE_CONNECTED, 800027, 0, null);
        } catch (Throwable e) {
          Logging.e(TAG, "", e);
        }
      }
    }

    Logging.d(TAG, "create end");
  }


  /**
   * 释放资源服务助手所占用的资源。
   *
   * @return 操作结果，0表示已成功释放。
   */
  public synchronized int destroy() {
    Logging.d(TAG, "destroy");

    // Only a connected service is told to disconnect, and a failure there is logged so that
    // unbinding still happens.
    if (mService != null) {
      try {
        mService.disconnect(mInitParams, mListener);
        Logging.d(TAG, "after disconnect");
      } catch (Throwable e) {
        Logging.w(TAG, e);
      }
    }

    stopResourceService();

    // After these are cleared, every later operation returns 800025 and no listener is passed to
    // further calls.
    mService = null;
    mListener = null;

    return 0;
  }

  /**
   * 获取列表信息。
   *
   * @param params 请求参数，具体请参考说明
   * @return 操作结果，0表示已成功发送取语音合成/识别资源列表的请求，其他见语音服务错误码说明。
   */
  public synchronized int getList(Bundle params) {
    Logging.d(TAG, "getList");

    // Returned unchanged when no service is connected, for example right after construction before
    // onServiceConnected has run.
    int errorCode = 800025;

    if (mService != null) {
      try {
        // A null request is replaced with an empty Bundle so the resource type can still be
        // supplied.
        if (params == null) {
          params = new Bundle();
        }

        supplyParams(params);

        errorCode = mService.getList(params, mListener);
      } catch (Throwable e) {
        Logging.w(TAG, e);
        errorCode = 800025;

        // A failed remote call triggers a new bind, but the current call still returns 800025.
        startResourceService();
      }
    }

    return errorCode;
  }

  /**
   * 取消获取列表操作。
   *
   * @param params 请求参数，具体请参考说明
   * @return 操作结果，0表示已成功取消操作，其他见语音服务错误码说明。
   */
  public synchronized int cancelGetList(Bundle params) {
    Logging.d(TAG, "cancelGetList");

    int errorCode = 800025;

    if (mService != null) {
      try {
        if (params == null) {
          params = new Bundle();
        }

        supplyParams(params);

        errorCode = mService.cancelGetList(params, mListener);
      } catch (Throwable e) {
        Logging.w(TAG, e);
        errorCode = 800025;

        startResourceService();
      }
    }

    return errorCode;
  }

  /**
   * 下载语音合成/识别个性化功能对应的资源等数据。
   *
   * @param params 下载参数，具体请参考说明
   * @return 操作结果，0表示已成功发送下载资源数据的请求，其他见语音服务错误码说明。
   */
  public synchronized int download(Bundle params) {
    Logging.d(TAG, "download");

    int errorCode = 800025;

    if (mService != null) {
      try {
        if (params == null) {
          params = new Bundle();
        }

        supplyParams(params);

        errorCode = mService.download(params, mListener);
      } catch (Throwable e) {
        Logging.w(TAG, e);
        errorCode = 800025;

        startResourceService();
      }
    }

    return errorCode;
  }

  /**
   * 取消下载操作。
   *
   * @param params 取消下载请求参数，具体请参考说明
   * @return 操作结果，0表示已成功取消下载，其他见语音服务错误码说明。
   */
  public synchronized int cancelDownload(Bundle params) {
    Logging.d(TAG, "cancelDownload");

    int errorCode = 800025;

    if (mService != null) {
      try {
        if (params == null) {
          params = new Bundle();
        }

        supplyParams(params);

        errorCode = mService.cancelDownload(params, mListener);
      } catch (Throwable e) {
        Logging.w(TAG, e);
        errorCode = 800025;

        startResourceService();
      }
    }

    return errorCode;
  }

  /**
   * 获取参数信息。
   *
   * @param inParams 输入参数，具体请参考说明
   * @param outParams 输出参数，具体请参考说明
   * @return 操作结果，0表示已成功请求参数，其他见语音服务错误码说明。
   */
  public synchronized int getParam(Bundle inParams, Bundle outParams) {
    Logging.d(TAG, "getParam");

    int errorCode = 800025;

    if (mService != null) {
      try {
        if (inParams == null) {
          inParams = new Bundle();
        }

        supplyParams(inParams);

        // outParams goes to the service as given, without null handling, and only inParams
        // receives the resource type.
        errorCode = mService.getParam(inParams, outParams);
      } catch (Throwable e) {
        Logging.w(TAG, e);
        errorCode = 800025;

        startResourceService();
      }
    }

    return errorCode;
  }


  /**
   * 配置相关参数信息。
   *
   * @param params 参数信息，具体请参考说明
   * @return 操作结果，0表示已成功配置，其他见语音服务错误码说明。
   */
  public synchronized int setParam(Bundle params) {
    Logging.d(TAG, "setParam");

    int errorCode = 800025;

    if (mService != null) {
      try {
        if (params == null) {
          params = new Bundle();
        }

        supplyParams(params);

        // Unlike the other requests, setParam sends no listener along with the parameters.
        errorCode = mService.setParam(params);
      } catch (Throwable e) {
        Logging.w(TAG, e);
        errorCode = 800025;

        startResourceService();
      }
    }

    return errorCode;
  }

  private synchronized boolean startResourceService() {
    Logging.d(TAG, "startResourceService");

    // Setting the package limits the bind to the service inside com.iflytek.speechsuite.
    final Intent bindIntent = new Intent(ACTION_RESOURCE_SERVICE);
    bindIntent.setPackage("com.iflytek.speechsuite");

    final boolean isSucceeded = mCtx.bindService(bindIntent, mConn, Context.BIND_AUTO_CREATE);

    return isSucceeded;
  }

  private synchronized void stopResourceService() {
    Logging.d(TAG, "stopResourceService");

    try {
      // Unbinding a connection that is not currently bound throws; catching it here lets the
      // disconnect path and destroy call this without checking bind state.
      mCtx.unbindService(mConn);
    } catch (Throwable e) {
      Logging.w(TAG, e);
    }
  }


  /**
   * Copies KEY_RES_TYPE from the init params only when it is set and non-empty, overwriting any
   * value the caller put in params. For example, an init res_type of "tts" makes every request
   * carry "tts".
   */
  private void supplyParams(Bundle params) {
    if (params != null && mInitParams != null) {
      final String resType = mInitParams.getString(KEY_RES_TYPE);
      if (!TextUtils.isEmpty(resType)) {
        params.putString(KEY_RES_TYPE, resType);
      }
    }
  }

}
