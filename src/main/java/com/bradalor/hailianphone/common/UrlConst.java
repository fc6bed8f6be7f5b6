/*
 * Gives names to response field keys, result code values and server endpoint paths, all held as
 * compile-time string constants that are copied into their callers. Most paths begin with a slash
 * and are relative, so they only form a full address once joined after a scheme, host and port.
 * URL_PROJECT_NAME can also be placed between. The class only defines the text; nothing in it
 * joins the parts. Where a path lacks a leading slash, the joining side has to supply the
 * separator.
 */
package com.bradalor.hailianphone.common;

public class UrlConst {

	/**
	 * The first three are key names to look up in a response; the rest are code values, also kept
	 * as text.
	 */
	public static final String RESPONSE_RESULT_CODE = "code";
	public static final String RESPONSE_RESULT_KEY = "result";
	public static final String RESPONSE_RESULT_MSG = "msg";
	public static final String RESPONSE_ERROR_STR = "-1";
	/**
	 * Compared as text, "000" does not equal "0" or "00", so a code read as a number and turned
	 * back into a string would not match it.
	 */
	public static final String RESPONSE_RESULT_CODE_SUCCESS = "000";
	/**
	 * Negative codes are strings as well, so "-101" matches only with the minus sign included.
	 */
	public static final String RESPONSE_RESULT_CODE_LOC_EXCEED = "-101";

	public static final String URL_PATROL_FINDPATROLRULE = "/patrol/app/findPatrolRuleList";
	public static final String URL_PATROL_NFCINFO = "/patrol/app/getNfcInfo";
	public static final String URL_PATROL_GETRULEDETAIL = "/patrol/app/getRuleDetail";
	/**
	 * URL_PATROL_JOBBATCH and URL_PATROL_RECORDJOB differ only in their last segment, so a
	 * startsWith check on recordJob also matches the batch path.
	 */
	public static final String URL_PATROL_JOBBATCH = "/patrol/app/recordJobBatch";
	public static final String URL_PATROL_RECORDJOB = "/patrol/app/recordJob";
	public static final String URL_HTTP = "http://";
	public static final String URL_HTTPS = "https://";
	public static final String URL_UPDATE_LOCK_FLAG = "/ptt/app/updateLockFlag";
	/**
	 * URL_PROJECT_NAME starts with a slash and has no trailing one, so it joins cleanly before a
	 * slash-led path: /zDispatchingService plus /user/leader/login gives
	 * /zDispatchingService/user/leader/login.
	 */
	public static final String URL_PROJECT_NAME = "/zDispatchingService";
	public static final String URL_THIRDLATEST = "/update/leader/getThirdLatest";
	public static final String URL_GET_RECEIVE_LIST = "/msg/leader/getListRecv";
	public static final String URL_GET_CONFIRMMESSAGE_LIST = "/msg/leader/confirmMessage";
	public static final String URL_GET_MSG_DETAIL = "/msg/leader/getDetail";
	public static final String URL_MSG_SEND = "/msg/leader/send";
	public static final String URL_STATUS_REPORT = "/status/leader/report";
	public static final String URL_DRILL_REPORT = "/drill/leader/reciveTaskDrill";
	public static final String URL_GET_DRILL_LIST = "/drill/leader/getAppDrillTasks";
	public static final String URL_APP_VERSION_CHECK = "/update/leader/check";
	public static final String URL_SOS_RECORD = "/sos/app/SOSRecord";
	public static final String URL_GET_USER_LIST = "/user/leader/getAllUsers";
	public static final String URL_GET_USER_LISTRANGE = "/user/leader/getUserListRange";
	public static final String URL_GET_USER_GETCAMERABYCOMPANY = "/user/app/getCameraByCompany";
	public static final String URL_GET_USER_ONLINEUSER = "/user/app/getOnLineUser";
	public static final String URL_GET_USER_ALLLIST = "/user/leader/getAllUserList";
	public static final String URL_GET_USER_ALLLISTONLINE = "/user/leader/getAllUserOnline";
	public static final String URL_CHECK_USER_ONLINE = "/user/leader/checkOnline";
	public static final String URL_UPDATE_USER_PWD = "/user/leader/updateUserPassword";
	public static final String URL_LOGOUT = "/user/leader/logout";
	public static final String URL_LOGIN = "/user/leader/login";
	public static final String URL_SEARCH_USER_LIST = "/user/leader/searchUsers";
	public static final String URL_SEARCH_USER_COUNT = "/user/leader/getUserCntSummary";
	/**
	 * URL_IMG_PATH ends with a slash as well as starting with one, so a file name appended
	 * directly follows it, as in /LeaderMessagePhoto/a.jpg.
	 */
	public static final String URL_IMG_PATH = "/LeaderMessagePhoto/";
	public static final String URL_REPORT_LOCATION = "/loc/leader/reportLoc";
	public static final String URL_GET_FENCE_WARN_LIST = "/fence/leader/recordList";
	public static final String URL_GET_FENCE_LIST = "/fence/leader/list";
	public static final String URL_GET_DEVICE_LIST = "/user/leader/getAllDevices";
	public static final String URL_GET_MEMBER_UPLOAD_FILE = "/video/app/getevirecord";
	public static final String URL_UPLOAD_TEST = "/upload/app/brandTestUpload";
	public static final String URL_DOWNLOAD_TEST = "/upload/app/brandTestDownload";
	public static final String URL_QUARY_FILEDIR = "/upload/app/fileDirs";
	public static final String URL_GET_MSG_LIST = "/msg/leader/getList";
	public static final String URL_GET_MSG_RECEIVER = "/msg/leader/confirm";
	/**
	 * Unlike most paths here, this one has no leading slash, so the separator must come from
	 * whatever is joined before it.
	 */
	public static final String URL_UPLOAD_WIFI_FILE = "upload/app/uploadfile";
	public static final String URL_GET_WIFI_SETTING = "/wifi/app/getWifiSetting";
	public static final String URL_GET_HOME_MENUS = "/home/app/menus";
	public static final String URL_GET_USER_VIEW = "/user/leader/getUserView";
	public static final String URL_USER_COLOR_SAVE = "/status/leader/colorSave";
	public static final String URL_GET_SUB_TASK = "/msg/app/findByCondition";
	public static final String URL_GET_SUBORDINATE = "/msg/app/findUserList";
	/**
	 * URL_ASSIGN_TASK and URL_DISPATCH_TASK hold the same path, so both names reach the same
	 * endpoint.
	 */
	public static final String URL_ASSIGN_TASK = "/msg/app/dispachTask";
	public static final String URL_GET_SUBORDINATE_LIST = "/video/app/findUserList";
	public static final String URL_GET_TMP_CREATER_BY_TMP_NUM = "/user/app/getTmpCreaterbyTmpNum";
	public static final String URL_SAVE_HOME_MENUS = "/home/app/menuSave";
	public static final String URL_TASK_TYPE_LIST = "/msg/app/getTaskTypeList";
	public static final String URL_DISPATCH_TASK = "/msg/app/dispachTask";
	public static final String URL_IM_SENDMESSAGE = "/IM/NVR/sendMessage";
	public static final String URL_IM_QUERYMESSAGE = "/IM/NVR/queryMessageRecord";
	/**
	 * This path also has no leading slash, as is true of URL_GET_PTT_GROUP_LIST_BY_NUSER_NUM,
	 * URL_SEND_TASK and URL_PROCESS_TASK below.
	 */
	public static final String URL_IM_RECEIVEMESSAGE = "IM/NVR/receiveMessage";
	public static final String URL_IM_UPDATEREAD = "/IM/NVR/updateReadMessageNo";
	public static final String URL_IM_UNREADNUM = "/IM/NVR/getUnreadMessageNum";
	public static final String URL_GET_PTT_GROUP_LIST_BY_NUSER_NUM= "ptt/app/getPttGroupListByUserNum";
	public static final String URL_SEND_NOTI = "/msg/app/sendNotice";
	public static final String URL_TASK_DETAIL = "/msg/app/getTaskDetail";
	public static final String URL_SEND_TASK = "msg/app/sendTask";
	public static final String URL_PROCESS_TASK = "msg/app/processTask";
	public static final String URL_STOP_MONITOR_NVR = "/nvr/monitor/stop";
	public static final String URL_START_MONITOR_NVR = "/nvr/monitor/start";
	public static final String URL_DUTY_ANALYTICS = "/attend/leader/getUsersAttendRecords";
	public static final String URL_USER_STATISTIC = "/msg/leader/statistic";
	public static final String URL_LOG_REPORT = "/user/leader/recordOptLog";
	public static final String URL_GET_CALL_COLLECT_USER_LIST = "/user/app/getUserCallCollectList";
	public static final String URL_ADD_CALL_COLLECT_USER = "/user/app/addCallCollect";
	public static final String URL_DELETE_CALL_COLLECT_USER = "/user/app/deleteCallCollect";
	public static final String URL_GET_DRILL_DETAIL = "/drill/leader/getTaskDrillDetaill";
	public static final String URL_GET_RECORD_SCENE = "/common/leader/getSceneList";
	/**
	 * The gb28181 paths sit under /gb28181/api/ instead of the /app/ or /leader/ segments used by
	 * most entries.
	 */
	public static final String URL_GB_DEVICE_STOP = "/gb28181/api/stop";
	public static final String URL_GB_DEVICE_PLAY = "/gb28181/api/play";
	public static final String URL_GATE_LINE_LIST = "/rail/app/gateLineList";
	public static final String URL_BLU_GATE_RECORD = "/rail/app/saveGateRecord";
	public static final String URL_BLU_OP_LOG = "/rail/app/saveLockLog";
	public static final String URL_BLU_LOCK_LIST = "/rail/app/getRailWorkData";
	public static final String URL_BLU_DELETE_PLAN = "/rail/app/deleteCompletedPlan";

	public static final String URL_GET_VIDEO_RECORD = "/video/leader/getVideoRecords";
	public static final String URL_HISTORY_TRACE = "/loc/leader/getLocInfoByTime";

	//考勤
	public static final String URL_ATTEND_RECORD = "/attend/leader/reportRecord";
	public static final String URL_ATTEND_STAYALARM = "/attend/leader/stayAlarm";
	public static final String URL_ATTEND_RULE = "/attend/leader/getAttendRule";
	public static final String URL_ATTEND_RULECHECK = "/attend/leader/ruleCheck";

	public static final String URL_APP_Settings = "/user/leader/getAppSettings";

	public static final String URL_GET_ALARMS_RECORDS = "/attend/leader/getExpAlarmRecords";
	public static final String URL_GET_ALARMS_DETAIL_RECORDS = "/attend/leader/getExpAlarmDetail";

	public static final String URL_PATROL_FIND_RECORD_LIST = "/patrol/app/findPatrolRecordList";

	public static final String URL_PATROL_GET_RECORD_DETAIL = "/patrol/app/getPatrolDetail";
	public static final String URL_PATROL_JOBDETAIL = "/patrol/app/getJobDetail";
	public static final String URL_GET_UPLOAD_SNAPSHOT = "/upload/app/snapshotUpload";

	public static final String URL_UPLOAD_CHECK_SERVER = "/upload/app/checkserver";
	
	public static final String URL_ADD_GATERECORD = "/rail/app/addGateRecord";
	public static final String URL_ADD_WORKGATE = "/rail/app/addWorkGate";

	//一人一档,人脸入库
	public static final String FACE_URL_LOGIN = "api/upload_face";
	//车辆指定布控、车辆报警查询
	public static final String CAR_URL_BLACK  = "/imagelib/app/findVehicleByCondition";
	//人脸报警查询
	public static final String FACE_URL_BLACK = "/imagelib/app/findFaceByCondition";
	//车辆比对结果上传
	public static final String UPLOAD_CAR_RECOG_INFO = "/imagelib/app/vehicleRecogInfo";
	//车辆检出结果上传
	public static final String UPLOAD_CAR_CHECK_INFO = "/imagelib/app/vehicleDetectInfo";
	//人脸比对结果上传
	public static final String UPLOAD_FACE_RECOG_INFO = "/imagelib/app/faceRecogInfo";
	//人脸检出结果上传
	public static final String UPLOAD_FACE_DETECT_INFO = "/imagelib/app/faceDetectInfo";
	/**
	 * Every /imagelib/app/ entry begins with a slash, while FACE_URL_LOGIN above starts with api/
	 * and needs a separator from the base it is joined to.
	 */
	public static final String UPLOAD_FACE_ADD = "/imagelib/app/faceAdd";
}
