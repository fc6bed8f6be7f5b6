/*
 * Turns media statistics, stall counters, errors and user events into flat string maps, serialises
 * each map as JSON and passes it with an event code to a native reporting context. Setters store
 * room, user, device, network and load values, and CreateHashMap stamps them onto every record.
 * initialize opens the native context, but it refuses to run until logOnOff(true) and
 * updateDeviceInfo with a non-empty id have been called. Per-stream counter state lives in
 * LogReportGroup objects keyed by stream id and fetched through GetLastStat, so successive reports
 * for one stream share counters until cleanStream or clear drops them. ReportJson and
 * privatization both take lock_ around their use of the native handle.
 */
package com.zalmevik.logreport;

import static com.zalmevik.logreport.LogReportStat.LogStatValueName.*;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.dns.HostReplaceUtil;
import com.zalmevik.logreport.LogReportStat.LogStatValueName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class LogReport extends LogReportNative implements LogReportInterface {
    private final static String TAG = "RtcLogReport";

    /**
     * V_VERSION and V_STAMP go into every record's header as version and logstamp; initialize
     * chooses between the two app keys by device type.
     */
    private final static String V_VERSION   = "1.8";
    private final static String V_APPKEY_TV = "YOUR_TV_APP_KEY";
    private final static String V_APPKEY_PHONE = "YOUR_PHONE_APP_KEY";
    private final static String V_STAMP     = "154";
    /**
     * When passed as the db path, this marker goes to the native layer unchanged; any other path
     * gets a file name appended in initialize.
     */
    public final static String PATH_MEMORY = ":memory:";

    /**
     * initialize uses the private endpoint when privatization_ is set and the public one
     * otherwise, and passes it through HostReplaceUtil.processUrl first.
     */
    private final static String URL_PUB     = "https://api-gps-pub.example/log/get_dotexception_strategy";
    private final static String URL_PRIV    = "https://api-gps-priv.example/log/get_dotexception_strategy";

    /**
     * Of these, only NETMODE_WIFI is read here, as the starting net_mode_; updateNetMode stores
     * any int without checking it.
     */
    private final static int NETMODE_WIRED = 1;
    private final static int NETMODE_WIFI = 2;
    private final static int NETMODE_3G = 3;
    private final static int NETMODE_4G = 4;
    private final static int NETMODE_5G = 5;

    /**
     * privatization and ReportJson hold this lock around their use of log_report_ctx_, so the
     * handle cannot be destroyed between ReportJson's check and its native call.
     */
    private final ReentrantLock lock_ = new ReentrantLock();

    /**
     * Handle returned by the native initialize. Zero means not initialized or destroyed; each
     * Report method and ReportJson return early on zero.
     */
    private long log_report_ctx_ = 0;
    /**
     * Off by default, so initialize refuses to run and ReportJson drops records until
     * logOnOff(true) is called.
     */
    private boolean enable_report_ = false;
    /**
     * Selects the endpoint and the database file name. A change in privatization destroys any live
     * context, so initialize must be called again afterwards.
     */
    private boolean privatization_ = false;

    private String room_id_ = "";
    private String user_id_ = "";
    private String user_name_ = "";
    private String device_id_ = "";
    private String serviceId = "";
    /**
     * Written as-is into every record, and stays "-1" until updateSessionId is called.
     */
    private String sessionId = "-1";
    private String bmcsIp = "";

    private String dnsIp_ = "";
    private String extraIpList_ = "";

    /**
     * The default 1 selects the TV app key, and 2 or 7 select the phone key. getPeerDeviceType
     * also returns this value as the local user's peer device type.
     */
    private int device_type_ = 1;
    private int net_mode_ = NETMODE_WIFI;

    private int cpu_percent_ = 0;
    private int memory_size_ = 0;

    /**
     * Window for stall records: one is sent once at least 30000 ms have passed since the last one.
     * A gap of this size between two calls is treated as a suspended process and resets the
     * accumulated values.
     */
    private static final long kMaxReportStuckIntervalInMs = 30000;

    /**
     * Keyed by stream id and guarded by synchronizing on the map itself. GetLastStat creates
     * entries lazily, and cleanStream and clear remove them.
     */
    private final HashMap<String, LogReportGroup> reportGroups = new HashMap<>();
    /**
     * Maps a peer user id to its device type, stored as a decimal string so it can go straight
     * into records.
     */
    private final HashMap<String, String> peerDeviceTypeMap = new HashMap<>();
    /**
     * Holds the last error code recorded for one stream, with separate audio and video slots;
     * haveSameStreamError compares against it to suppress repeats.
     */
    private static class StatisticsError {
        String audioError;
        String videoError;
    }
    /**
     * clear and cleanStream do not touch this map, so error suppression survives both.
     */
    private final HashMap<String, StatisticsError> streamErrors = new HashMap<>();

    public static LogReport Get() {
        return SingletonLogReport.instance;
    }

    /**
     * Lazy holder: the JVM creates the instance on first access to this class, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonLogReport{
        private static LogReport instance = new LogReport();
    }

    /**
     * Private, so Get is the only way to obtain the instance.
     */
    private LogReport() {
    }

    @Override
    public void setLogCallback(LogCallback callback) {
        addLogCallback(callback);
    }

    @Override
    public void setDnsIp(String ip) {
        // Only initialize reads this value, so it must be set before initialize to reach the
        // native context; the same holds for setExtraIpInfo.
        dnsIp_ = ip;
    }

    @Override
    public void setExtraIpInfo(String ip) {
        extraIpList_ = ip;
    }

    @Override
    public void initialize(String db) {
        // Guards run in this order: an existing context, then the enable flag, then the path, then
        // the device id. Each failure only logs and leaves log_report_ctx_ as it was.
        if(log_report_ctx_!=0) {
            OnLog( 3 ,"is already initialized!");
            return;
        }

        if(!enable_report_) {
            OnLog( 1 ,"is already disabled!");
            return;
        }

        if(TextUtils.isEmpty(db)) {
            OnLog( 4 ,"dbPath is empty!");
            return;
        }

        if(TextUtils.isEmpty(device_id_)) {
            OnLog( 4 ,"deviceId is empty!");
            return;
        }

        // device types 2 and 7 use the phone app key, everything else the TV one
        String app_key = (device_type_==2 || device_type_== 7) ? V_APPKEY_PHONE : V_APPKEY_TV;

        // db is used as a prefix with no separator added. For example, "/data/x/" with
        // privatization off becomes "/data/x/QosLogPub.sqlite", so the caller supplies the
        // trailing slash.
        if(!TextUtils.equals(PATH_MEMORY, db)) {
            db += (privatization_ ? "QosLogPriv.sqlite" : "QosLogPub.sqlite");
        }


        String url =  privatization_ ? URL_PRIV : URL_PUB;
        // The string returned by processUrl is the one that is logged and handed to the native
        // call.
        url = HostReplaceUtil.processUrl(url);
        OnLog(2 , "Initialize, db:" + db + " deviceId:" + device_id_ + " appKey:" + app_key + " url:" + url);
        // The returned handle is stored as it is. A zero result leaves the object uninitialized,
        // so a later initialize can retry.
        log_report_ctx_ = initialize(db, device_id_, app_key, url, dnsIp_, extraIpList_);

        if(log_report_ctx_ == 0) {
            OnLog(2, "Initialize failed!");
        }
    }

    @Override
    public void logOnOff(boolean value) {
        // Turning this off does not destroy the context. The Report methods and ReportJson check
        // the flag on each call, so reporting resumes when it is set back on.
        enable_report_ = value;
    }

    @Override
    public void privatization(boolean is_privatization) {

        lock_.lock();

        try {
            // The context is torn down only on a real change; setting the same value keeps it.
            // After a teardown nothing is sent until initialize runs again with the new endpoint
            // and file name.
            if (privatization_ != is_privatization) {
                if (log_report_ctx_ != 0) {
                    OnLog(2, "privatization changed " + privatization_ + " --> " + is_privatization);
                    destroy(log_report_ctx_);
                    log_report_ctx_ = 0;
                }
            }

            privatization_ = is_privatization;
        }catch(Exception e) {
            OnLog(3, "privatization changed exception:" + e);
        }finally {
            lock_.unlock();
        }
    }

    @Override
    public void updateCpu(int cpu) {
        // Read only by CreateHashMap, and only for event codes other than 203011 and 203013; the
        // same applies to updateMemory.
        cpu_percent_ = cpu;
    }

    @Override
    public void updateMemory(int memory) {
        memory_size_ = memory;
    }

    @Override
    public void updateNetMode(int net_mode) {
        net_mode_ = net_mode;
    }

    @Override
    public void updateDeviceInfo(String deviceId, int deviceType){
        // initialize reads both values, so call this first. A later change affects the records but
        // not the app key that was already chosen.
        device_id_ = deviceId;
        device_type_ = deviceType;
    }

    @Override
    public int getDeviceType() {
        return device_type_;
    }

    @Override
    public void updateRoomId(String room_id){
        room_id_ = room_id;
    }

    @Override
    public void updateUserId(String user_id){
        // getPeerDeviceType also compares against this value to recognise the local user.
        user_id_ = user_id;
    }

    @Override
    public void updateUserName(String user_name) {
        user_name_ = user_name;
    }

    @Override
    public void updateBMCSIp(String bmcsIp){
        // Only reportEvent writes this value into a record.
        this.bmcsIp = bmcsIp;
    }

    @Override
    public void cleanStream(String streamId) {
        // The next report for this stream starts from a fresh LogReportGroup; the stream's entry
        // in streamErrors is kept.
        synchronized (reportGroups) {
            reportGroups.remove(streamId);
        }
    }

    @Override
    public void updateServiceId(String service_id){
        serviceId = service_id;
    }

    @Override
    public void addPeerDeviceType(String receiver, int peerdevicetype) {
        synchronized (peerDeviceTypeMap) {
            // Replaces any earlier type for the receiver. The type is stored as its decimal
            // string, so 7 becomes "7".
            peerDeviceTypeMap.remove(receiver);
            peerDeviceTypeMap.put(receiver, String.valueOf(peerdevicetype));
        }
    }

    @Override
    public String getPeerDeviceType(String receiver) {
        String type = null;
        // The local user is answered from device_type_ rather than the map. An unknown receiver, a
        // null entry or an empty entry yields "-1", the same placeholder used for absent fields in
        // the records.
        if (TextUtils.equals(receiver, user_id_)) {
            type = String.valueOf(device_type_);
        } else {
            synchronized (peerDeviceTypeMap) {
                type = peerDeviceTypeMap.get(receiver);
            }
        }
        return TextUtils.isEmpty(type) ? "-1" : type;
    }

    @Override
    public void removePeerDeviceType(String receiver) {
        synchronized (peerDeviceTypeMap) {
            peerDeviceTypeMap.remove(receiver);
        }
    }

    @Override
    public void updateSessionId(String session_id) {
        this.sessionId = session_id;
    }

    private void ReportJson(String eventCode, String json) {
        // Logs every record, including those then dropped because the context is zero or reporting
        // is off.
        OnLog(2 , " ReportJson:" + eventCode + " -> " + json);

        // Holding the lock stops privatization from destroying the handle between the check and
        // the native call. Exceptions from the native call are logged and swallowed.
        lock_.lock();
        try {
            if (log_report_ctx_ != 0 && enable_report_) {
                reportJson(log_report_ctx_, eventCode, json);
            }
        }catch (Exception e) {
            OnLog(3, "ReportJson exception:" + e);
        }finally {
            lock_.unlock();
        }
    }

    /**
     * Builds one 203001 record for the sending audio stream. Bytes, packets sent and packets lost
     * go through DiffLong against the stream's kLogGroupAudioUp stat at layer 0; the other fields
     * are copied only when the input has them. Video columns are filled with "-1".
     */
    public void ReportQosUpAudio( HashMap<String, String> audioSend) {
        if(log_report_ctx_==0) return;
        if(!enable_report_) return;

        // A missing streamid becomes "" and is still used as a key, so all such reports share one
        // counter group.
        String streamid = Value(audioSend, "streamid");
        LogReportStat st = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupAudioUp,0);

        HashMap<String, String> map = CreateHashMap("203001");

        map.put("mediatype", "audio");
        copy(audioSend, map, "streamid");
        copy(audioSend, map, "streamtype");
        copy(audioSend, map, "ssrc");
        copy(audioSend, map, "bwtransmit");
        copy(audioSend, map, "bwretransmit");
        copy(audioSend, map, "bwtarget");
        copy(audioSend, map, "bwactual");
        copy(audioSend, map, "codec");
        copy(audioSend, map, "bwsend");
        long bytesSent = DiffLong(st, kValueNameBytesSent, audioSend, "bytessent");
        map.put("bytessent",  String.valueOf(bytesSent) );
        map.put("pktssent", DiffValue(st, kValueNamePktsSent, audioSend, "pktssent"));
        map.put("pktslost", DiffValue(st, kValueNamePktsLost, audioSend, "pktslost"));
        copy(audioSend, map, "rtt");
        copy(audioSend, map, "audiolevel");
        copy(audioSend, map, "mute");
        copy(audioSend, map, "restecho");
        copy(audioSend, map, "restechomax");
        copy(audioSend, map, "innoise");
        copy(audioSend, map, "outnoise");
        copy(audioSend, map, "inecho");
        copy(audioSend, map, "echojitter");
        copy(audioSend, map, "echojittermax");
        copy(audioSend, map, "echoqsize");
        copy(audioSend, map, "audioplayframes");
        copy(audioSend, map, "audiolevelmic");
        copy(audioSend, map, "audiolevelapm");
        copy(audioSend, map, "netlevel");
        copy(audioSend, map, "weak");

        // Columns with no meaning for uplink audio are fixed to "-1", and so is peerdevicetype,
        // which uplink records never look up.
        map.put("remb", "-1");
        map.put("layerindex", "-1");
        map.put("reqlayerindex", "-1");
        map.put("width", "-1");
        map.put("height", "-1");
        map.put("fps", "-1");
        map.put("pli", "-1");
        map.put("fir", "-1");

        map.put("fpscap", "-1");
        map.put("nack", "-1");
        map.put("encodetime", "-1");

        map.put("peerdevicetype", "-1");
        map.put("codecname", "-1");

        JSONObject json = new JSONObject(map);
        ReportJson("203001",json.toString());
    }

    /**
     * Emits one 203001 record per map in the list, and an empty list sends nothing. The stat is
     * looked up by stream, kLogGroupVideoUp and that entry's layerindex.
     */
    public void ReportQosUpVideo(List< HashMap<String, String>> videoSend ) {
        if(log_report_ctx_ == 0) return;
        if(!enable_report_) return;

        for(HashMap<String, String> video: videoSend) {
            // A missing or non-numeric layerindex parses to 0, and the parsed value, not the raw
            // string, is written to the record.
            int layerindex = IntValue(video, "layerindex");
            String streamid = Value(video, "streamid");
            LogReportStat st = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupVideoUp, layerindex);

            HashMap<String, String> map = CreateHashMap("203001");

            copy(video, map, "mediatype");
            copy(video, map, "streamid");
            copy(video, map, "streamtype");
            copy(video, map, "ssrc");
            copy(video, map, "bwsend");
            copy(video, map, "bwtransmit");
            copy(video, map, "bwretransmit");
            copy(video, map, "bwtarget");
            copy(video, map, "bwactual");
            copy(video, map, "codec");
            copy(video, map, "width");
            copy(video, map, "height");
            copy(video, map, "encodetime");
            copy(video, map, "codecname");
            copy(video, map, "netlevel");
            copy(video, map, "reqlayerindex");

            map.put("layerindex",  String.valueOf(layerindex));

            // Counter columns carry DiffAndSet results against this layer's stat; the other
            // columns are copied only when present.
            map.put("bytessent", DiffValue(st, kValueNameBytesSent, video, "bytessent"));
            map.put("pktssent", DiffValue(st, kValueNamePktsSent, video, "pktssent"));
            map.put("pktslost", DiffValue(st, kValueNamePktsLost, video, "pktslost"));
            map.put("fir", DiffValue(st, kValueNameFIR, video, "fir"));
            map.put("pli", DiffValue(st, kValueNamePLI, video, "pli"));
            map.put("nack", DiffValue(st, kValueNameNack, video, "nack"));

            copy(video, map, "remb");
            copy(video, map, "rtt");
            copy(video, map, "fpscap");
            copy(video, map, "fps");
            copy(video, map, "mute");
            copy(video, map, "weak");

            // Audio-only columns are fixed to "-1" for video uplink.
            map.put("audiolevel", "-1");
            map.put("restecho", "-1");
            map.put("restechomax", "-1");
            map.put("innoise", "-1");
            map.put("outnoise", "-1");
            map.put("inecho", "-1");
            map.put("echojitter", "-1");
            map.put("echojittermax", "-1");
            map.put("echoqsize", "-1");
            map.put("audioplayframes", "-1");
            map.put("audiolevelmic", "-1");
            map.put("audiolevelapm", "-1");
            map.put("peerdevicetype", "-1");

            JSONObject json = new JSONObject(map);
            ReportJson("203001",json.toString());
        }
    }

    /**
     * Builds a 203003 record for a received audio stream, diffing bytes, packets received and
     * packets lost against the kLogGroupAudioDown stat at layer 0. ReportStuckAudio uses the same
     * lookup arguments for its stall bookkeeping.
     */
    public void ReportQosDownAudio(HashMap<String, String> audioRecv) {
        if(log_report_ctx_ == 0) return;
        if(!enable_report_) return;

        String streamid = Value(audioRecv, "streamid");
        LogReportStat st = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupAudioDown,0);

        HashMap<String, String> map = CreateHashMap("203003");

        map.put("mediatype", "audio");
        copy(audioRecv, map, "streamid");
        copy(audioRecv, map, "streamtype");
        copy(audioRecv, map, "ssrc");
        copy(audioRecv, map, "bwtransmit");
        copy(audioRecv, map, "bwretransmit");
        copy(audioRecv, map, "codec");
        copy(audioRecv, map, "bwrecv");

        long bytesRcvd = DiffLong(st, kValueNameBytesRecv, audioRecv, "bytesrcvd");

        map.put("bytesrcvd",  String.valueOf(bytesRcvd) );
        map.put("pktsrcvd", DiffValue(st, kValueNamePktsRecv, audioRecv, "pktsrcvd"));
        map.put("pktslost", DiffValue(st, kValueNamePktsLost, audioRecv, "pktslost"));

        copy(audioRecv, map, "delay");
        copy(audioRecv, map, "jitter");
        copy(audioRecv, map, "remb");
        copy(audioRecv, map, "audiolevel");
        copy(audioRecv, map, "mute");
        copy(audioRecv, map, "peeruserid");
        copy(audioRecv, map, "netlevel");
        copy(audioRecv, map, "weak");

        // The lookup uses peeruserid. When peeruserid is missing, "" is looked up, which gives
        // "-1" unless user_id_ is also empty; in that case the local device type is reported.
        map.put("peerdevicetype", getPeerDeviceType(Value(audioRecv, "peeruserid")));

        map.put("layerindex", "-1");
        map.put("width", "-1");
        map.put("height", "-1");
        map.put("fps", "-1");
        map.put("pli", "-1");
        map.put("fir", "-1");
        map.put("nack", "-1");
        map.put("framesdropped", "-1");
        map.put("fpsout", "-1");
        map.put("codecname", "-1");

        JSONObject json = new JSONObject(map);
        ReportJson("203003",json.toString());
    }

    /**
     * Video counterpart of ReportQosDownAudio. The stat is always taken at layer 0 even though
     * layerindex is copied from the input, so all received layers of one stream id share one set
     * of counters.
     */
    public void ReportQosDownVideo(HashMap<String, String> videoRecv) {
        if(log_report_ctx_==0) return;
        if(!enable_report_) return;

        String streamid = Value(videoRecv, "streamid");
        LogReportStat st = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupVideoDown,0);

        HashMap<String, String> map = CreateHashMap("203003");

        copy(videoRecv, map, "mediatype");
        copy(videoRecv, map, "streamid");
        copy(videoRecv, map, "streamtype");
        copy(videoRecv, map, "layerindex");
        copy(videoRecv, map, "ssrc");
        copy(videoRecv, map, "bwrecv");
        copy(videoRecv, map, "bwtransmit");
        copy(videoRecv, map, "bwretransmit");
        copy(videoRecv, map, "codec");
        copy(videoRecv, map, "codecname");
        copy(videoRecv, map, "netlevel");
        copy(videoRecv, map, "weak");

        map.put("bytesrcvd", DiffValue(st, kValueNameBytesRecv, videoRecv, "bytesrcvd"));
        map.put("pktsrcvd", DiffValue(st, kValueNamePktsRecv, videoRecv, "pktsrcvd"));
        map.put("pktslost", DiffValue(st, kValueNamePktsLost, videoRecv, "pktslost"));
        map.put("framesdropped", DiffValue(st, kValueNameFrameDrop, videoRecv, "framesdropped"));

        copy(videoRecv, map, "width");
        copy(videoRecv, map, "height");
        copy(videoRecv, map, "fps");
        copy(videoRecv, map, "fpsout");

        map.put("fir", DiffValue(st, kValueNameFIR, videoRecv, "fir"));
        map.put("pli", DiffValue(st, kValueNamePLI, videoRecv, "pli"));
        map.put("nack", DiffValue(st, kValueNameNack, videoRecv, "nack"));

        copy(videoRecv, map, "remb");
        copy(videoRecv, map, "delay");
        copy(videoRecv, map, "jitter");
        copy(videoRecv, map, "mute");
        copy(videoRecv, map, "peeruserid");

        map.put("peerdevicetype", getPeerDeviceType(Value(videoRecv, "peeruserid")));

        map.put("audiolevel", "-1");


        JSONObject json = new JSONObject(map);
        ReportJson("203003",json.toString());
    }

    /**
     * Accumulates audio stalls for one received stream and sends a 203005 record at most once per
     * kMaxReportStuckIntervalInMs. Each call runs interruption_count and interruption_duration
     * through DiffAndSet and adds the results to running totals when unmuted. It also tracks
     * unmuted play time and weak-network time, and after a 30000 ms span it reports and resets
     * them.
     */
    public void ReportStuckAudio(HashMap<String, String> map, boolean isWeak) {
        if(log_report_ctx_ == 0) return;
        if(!enable_report_) return;

        String streamid = Value(map, "streamid");
        // Missing or unparsable values become 0, so an absent mute flag counts as unmuted.
        long mute = LongValue(map, "mute");
        long stuck_count = LongValue(map, "interruption_count");
        long stuck_duration = LongValue(map, "interruption_duration");

        LogReportStat st = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupAudioDown,0);
        HashMap<String,String> report = CreateHashMap("203005");
        // DiffAndSet runs on every call, including the first and muted ones; only the last branch
        // below adds the results into the totals.
        long cur_stuck_count = st.DiffAndSet(kValueNameStuckCount, stuck_count);
        long cur_stuck_duration = st.DiffAndSet(kValueNameStuckDuration, stuck_duration);
        long lastMuteState  = st.Peek(kValueNameMuteState);
        long totalStuckCount = st.Peek(kValueNameStuckCountResult);
        long totalStuckDuration = st.Peek(kValueNameStuckDurationResult);

        if(cur_stuck_count>0) {
            OnLog(2,"audio stuck " + streamid + " count="+cur_stuck_count
                    +" dur="+cur_stuck_duration+" total_count="+totalStuckCount+" total_dur="+totalStuckDuration+" mute="+mute);
        }

        long timeNow = System.currentTimeMillis();
        // On the first call for this stat both clocks start and nothing is added. Muted calls and
        // the first call after unmuting also skip the totals. For example, calls with mute 0, 1,
        // 0, 0 add stall results only on the fourth.
        if ( st.Peek(kValueNameReportTime) == 0) {
            st.DiffAndSet(kValueNameReportTime, timeNow);
            st.DiffAndSet(kValueNameLastTime, timeNow);
        } else if (mute == 1) {
            st.DiffAndSet(kValueNameMuteState, 1);
        } else if(lastMuteState == 1) {
            st.DiffAndSet(kValueNameMuteState, 0);
        } else {
            st.DiffAndSet(kValueNameStuckCountResult, totalStuckCount + cur_stuck_count);
            st.DiffAndSet(kValueNameStuckDurationResult, totalStuckDuration + cur_stuck_duration);
        }

        // While weak and unmuted, weak time grows by the gap since the previous weak stamp. The
        // first weak call stamps now and adds 0, and a weak call 2000 ms later adds 2000. A weak
        // but muted call keeps the stamp, so the muted gap is counted on the next unmuted weak
        // call; a call that is not weak clears the stamp.
        if(isWeak) {
            if(mute==0) {
                long weakTimeStart = st.Peek(kValueNameWeakTime);
                if(weakTimeStart==0) {
                    weakTimeStart = timeNow;
                    st.set(kValueNameWeakTime, timeNow);
                }

                long dwDurationNew = timeNow - weakTimeStart;
                long dwDurationOld = st.Peek(kValueNameWeakDuration);
                st.DiffAndSet(kValueNameWeakDuration, dwDurationOld + dwDurationNew );
                st.DiffAndSet(kValueNameWeakTime, timeNow);
            }
        }else{
            st.set(kValueNameWeakTime,0);
        }

        // elapse is measured from the previous call and added to play time only when unmuted. On
        // the very first call it is 0, because kValueNameLastTime was just set to now.
        long elapse = timeNow - st.Peek(kValueNameLastTime);
        long playDuration = st.Peek(kValueNamePlayDuration);

        if(mute==0) {
            st.DiffAndSet(kValueNamePlayDuration, playDuration + elapse );
        }

        st.DiffAndSet(kValueNameLastTime, timeNow);

        // A gap of 30000 ms or more between calls restarts the window at now and zeroes play time
        // and stall totals. This makes dwSpanTime 0, so no record is sent on this call.
        if(elapse >= kMaxReportStuckIntervalInMs) {
            OnLog(3,"Abnormal report, the process may have just resumed from sleep status, " + streamid );
            st.DiffAndSet(kValueNameReportTime, timeNow);
            st.DiffAndSet(kValueNamePlayDuration, 0);
            st.DiffAndSet(kValueNameStuckCountResult, 0);
            st.DiffAndSet(kValueNameStuckDurationResult, 0);
        }

        // Example: with report time 100000 and now 131000 the span is 31000 ms, so the record is
        // sent. At now 129000 nothing is sent and the totals keep growing.
        long dwSpanTime = timeNow - st.Peek(kValueNameReportTime);
        boolean bReport = dwSpanTime >= kMaxReportStuckIntervalInMs;
        if (bReport) {

            // Unlike in the video variant, streamid and mute are always written here, as "" when
            // the input lacks them.
            report.put("mediatype", "audio");
            report.put("streamid", streamid);
            copy(map, report, "streamtype");

            report.put("stuckcount", String.valueOf(st.Peek(kValueNameStuckCountResult)));
            report.put("stuckduration", String.valueOf(st.Peek(kValueNameStuckDurationResult)));

            report.put("spanduration", String.valueOf(dwSpanTime));
            report.put("playduration", String.valueOf(st.Peek(kValueNamePlayDuration)));
            report.put("weakduration", String.valueOf(st.Peek(kValueNameWeakDuration)));

            report.put("mute", Value(map, "mute"));
            copy(map, report, "peeruserid");

            report.put("peerdevicetype", getPeerDeviceType(Value(map, "peeruserid")));

            JSONObject json = new JSONObject(report);
            ReportJson("203005",json.toString());

            // After sending, the window restarts and the totals and weak duration clear. The weak
            // stamp is kept only while the stream is still weak, so weak time keeps accruing from
            // it.
            st.DiffAndSet(kValueNameReportTime, timeNow);
            st.DiffAndSet(kValueNamePlayDuration, 0);
            st.DiffAndSet(kValueNameStuckCountResult, 0);
            st.DiffAndSet(kValueNameStuckDurationResult, 0);

            if(!isWeak) {
                st.set(kValueNameWeakTime, 0);
            }
            st.DiffAndSet(kValueNameWeakDuration, 0);
        }
    }

    /**
     * Applies the same stall accounting as ReportStuckAudio to the kLogGroupVideoDown stat at
     * layer 0 and emits 203007. Here mediatype, streamid, layerindex and mute are copied only when
     * present in the input.
     */
    public void ReportStuckVideo(HashMap<String, String> map, boolean isWeak) {
        if(log_report_ctx_ == 0) return;
        if(!enable_report_) return;

        String streamid = Value(map, "streamid");
        long mute = LongValue(map, "mute");
        long stuck_count = LongValue(map, "interruption_count");
        long stuck_duration = LongValue(map, "interruption_duration");

        // ReportQosDownVideo uses the same lookup arguments, each method working with its own
        // value names.
        LogReportStat st = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupVideoDown,0);
        HashMap<String,String> report = CreateHashMap("203007");
        long cur_stuck_count = st.DiffAndSet(kValueNameStuckCount, stuck_count);
        long cur_stuck_duration = st.DiffAndSet(kValueNameStuckDuration, stuck_duration);
        long lastMuteState  = st.Peek(kValueNameMuteState);
        long totalStuckCount = st.Peek(kValueNameStuckCountResult);
        long totalStuckDuration = st.Peek(kValueNameStuckDurationResult);

        if(cur_stuck_count>0) {
            OnLog(2,"video stuck " + streamid + " count="+cur_stuck_count
                    +" dur="+cur_stuck_duration+" total_count="+totalStuckCount+" total_dur="+totalStuckDuration+" mute="+mute);
        }

        long timeNow = System.currentTimeMillis();
        if ( st.Peek(kValueNameReportTime) == 0) {
            st.DiffAndSet(kValueNameReportTime, timeNow);
            st.DiffAndSet(kValueNameLastTime, timeNow);
        } else if (mute == 1) {
            st.DiffAndSet(kValueNameMuteState, 1);
        } else if(lastMuteState == 1) {
            st.DiffAndSet(kValueNameMuteState, 0);
        } else {
            st.DiffAndSet(kValueNameStuckCountResult, totalStuckCount + cur_stuck_count);
            st.DiffAndSet(kValueNameStuckDurationResult, totalStuckDuration + cur_stuck_duration);
        }

        if(isWeak) {
            if(mute==0) {
                long weakTimeStart = st.Peek(kValueNameWeakTime);
                if(weakTimeStart==0) {
                    weakTimeStart = timeNow;
                    st.set(kValueNameWeakTime, timeNow);
                }

                long dwDurationNew = timeNow - weakTimeStart;
                long dwDurationOld = st.Peek(kValueNameWeakDuration);
                st.DiffAndSet(kValueNameWeakDuration, dwDurationOld + dwDurationNew );
                st.DiffAndSet(kValueNameWeakTime, timeNow);
            }
        }else{
            st.set(kValueNameWeakTime,0);
        }

        long elapse = timeNow - st.Peek(kValueNameLastTime);
        long playDuration = st.Peek(kValueNamePlayDuration);

        if(mute==0) {
            st.DiffAndSet(kValueNamePlayDuration, playDuration + elapse );
        }

        st.DiffAndSet(kValueNameLastTime, timeNow);

        if(elapse >= kMaxReportStuckIntervalInMs) {
            OnLog(3,"Abnormal report, the process may have just resumed from sleep status, " + streamid );
            st.DiffAndSet(kValueNameReportTime, timeNow);
            st.DiffAndSet(kValueNamePlayDuration, 0);
            st.DiffAndSet(kValueNameStuckCountResult, 0);
            st.DiffAndSet(kValueNameStuckDurationResult, 0);
        }

        long dwSpanTime = timeNow - st.Peek(kValueNameReportTime);
        boolean bReport = dwSpanTime >= kMaxReportStuckIntervalInMs;
        if (bReport) {
            copy(map, report,"mediatype");
            copy(map, report, "streamid");
            copy(map, report, "streamtype");
            copy(map, report, "layerindex");

            report.put("stuckcount", String.valueOf(st.Peek(kValueNameStuckCountResult)));
            report.put("stuckduration", String.valueOf(st.Peek(kValueNameStuckDurationResult)));

            report.put("spanduration", String.valueOf(dwSpanTime));
            report.put("playduration", String.valueOf(st.Peek(kValueNamePlayDuration)));
            report.put("weakduration", String.valueOf(st.Peek(kValueNameWeakDuration)));

            copy(map, report, "mute");
            copy(map, report, "peeruserid");

            report.put("peerdevicetype", getPeerDeviceType(Value(map, "peeruserid")));

            JSONObject json = new JSONObject(report);
            ReportJson("203007",json.toString());

            st.DiffAndSet(kValueNameReportTime, timeNow);
            st.DiffAndSet(kValueNamePlayDuration, 0);
            st.DiffAndSet(kValueNameStuckCountResult, 0);
            st.DiffAndSet(kValueNameStuckDurationResult, 0);
            if(!isWeak) {
                st.set(kValueNameWeakTime, 0);
            }
            st.DiffAndSet(kValueNameWeakDuration, 0);
        }

    }

    @Override
    public void reportError(String streamId, String peerId, String errType, String errCode, String errDesc, String mfsIp, boolean mainStream, boolean once) {
        // errType "2" is tracked as video and any other value as audio. With once set, a code
        // equal to the last one recorded for that stream and media kind is dropped; otherwise it
        // is recorded and sent. Without once nothing is recorded, so the call does not affect
        // later suppression.
        boolean video = TextUtils.equals(errType, "2");
        if (once && haveSameStreamError(streamId, video, errCode)) return;
        reportError(streamId, peerId, errType, errCode, errDesc, mfsIp, mainStream);
    }

    /**
     * CreateHashMap leaves out username, cpu and memory for this code. The suppression state has
     * already been updated before the context and enable checks run here.
     */
    private void reportError(String streamId, String peerId, String errType, String errCode, String errDesc, String mfsIp, boolean mainStream) {
        if(log_report_ctx_==0) return;
        if(!enable_report_) return;

        HashMap<String,String> map = CreateHashMap("203011");

        map.put("streamid", streamId);
        map.put("peeruserid",peerId);
        map.put("peerdevicetype", getPeerDeviceType(peerId));
        map.put("errtype", errType);
        map.put("errcode", errCode);
        map.put("errdesc", errDesc);
        map.put("streamtype", String.valueOf(mainStream? 1 : 2)); // 1/2
        map.put("mfsip", mfsIp);

        JSONObject json = new JSONObject(map);
        ReportJson("203011",json.toString());
    }

    @Override
    public void reportEvent(String streamId, String peerId, @LogReportConst.UserEvent String userEvent, long duration, boolean mainStream, int layersCount, int layerIndex, Boolean isVideo, Boolean isMute) {
        if(log_report_ctx_==0) return;
        if(!enable_report_) return;

        HashMap<String,String> map = CreateHashMap("203013");

        map.put("streamid", streamId);
        map.put("peeruserid",peerId);
        map.put("peerdevicetype",getPeerDeviceType(peerId));
        map.put("userevent",userEvent);
        map.put("duration",String.valueOf(duration));
        map.put("bmcsip",bmcsIp);
        map.put("streamtype",String.valueOf(mainStream?1:2));
        map.put("layerscount", String.valueOf(layersCount));
        map.put("layerindex",String.valueOf(layerIndex));
        if (isVideo != null) {
            map.put("mediatype", isVideo ? "video" : "audio");
        } else {
            map.put("mediatype", "-1");
        }
        if (isMute != null) {
            map.put("mute", isMute ? "1" : "0");
        } else {
            map.put("mute", "-1");
        }

        JSONObject json = new JSONObject(map);
        ReportJson("203013",json.toString());
    }

    private LogReportStat GetLastStat(String streamId, LogReportGroup.LogReporGroupType type, int layerIndex) {
        LogReportGroup group = null;


        // The map lock covers only lookup and insertion; GetLogStat is then called on the group
        // outside the lock.
        synchronized(reportGroups) {
            if (!reportGroups.containsKey(streamId)) {
                reportGroups.put(streamId, new LogReportGroup());
            }

            group = reportGroups.get(streamId);
        }

        return group.GetLogStat(type, layerIndex);
    }

    /**
     * Only keys present in src are copied, so absent fields are missing from the record rather
     * than set to "-1". A key mapped to null is copied as null.
     */
    private static void copy(Map<String, String> src, Map<String, String> dst, String key){
        if(src.containsKey(key)) {
            dst.put(key, src.get(key));
        }
    }

    /**
     * Returns "" for an absent key, while a present key mapped to null returns null.
     */
    private String Value(HashMap<String, String> map, String key){
        if(map.containsKey(key)) return map.get(key);
        else return "";
    }

    /**
     * Any parse failure, including "", null or "12a", returns 0.
     */
    private long LongValue(HashMap<String, String> map, String key){
        String value = Value(map, key);
        try{
            return Long.parseLong(value);
        }catch (Exception e){
            return 0L;
        }
    }

    /**
     * As LongValue, but values outside int range also return 0.
     */
    private int IntValue(HashMap<String, String> map, String key){
        String value = Value(map, key);
        try{
            return Integer.parseInt(value);
        }catch (Exception e){
            return 0;
        }
    }

    private String DiffValue(LogReportStat st, LogStatValueName name, HashMap<String, String> map, String key){
        long value = DiffLong(st, name, map, key);
        return String.valueOf(value);
    }

    /**
     * Parses the input counter, giving 0 when it is absent or invalid, and returns DiffAndSet's
     * result for that value name on the stream's stat; QoS records carry this result for counter
     * columns.
     */
    private long DiffLong(LogReportStat st, LogStatValueName name, HashMap<String, String> map, String key) {
        long value = LongValue(map, key);
        return st.DiffAndSet(name, value);
    }


    /**
     * Builds the header shared by every record, with eventtime as wall-clock milliseconds at build
     * time. String.valueOf turns a null serviceId or sessionId into the text "null", while roomid
     * and userid are stored as they are.
     */
    public HashMap<String, String> CreateHashMap(String eventCode) {
        HashMap<String,String> map = new HashMap<>();

        map.put("version",V_VERSION);
        map.put("logstamp",V_STAMP);
        map.put("versionrtc", "1.1.3.202411205-dirty-unmerged");
        map.put("eventcode",eventCode);
        map.put("eventtime",String.valueOf(System.currentTimeMillis()));
        map.put("roomid",room_id_);
        map.put("userid",user_id_);
        map.put("devicetype",String.valueOf(device_type_));
        map.put("netmode",String.valueOf(net_mode_));
        map.put("serviceId",String.valueOf(serviceId));
        map.put("sessionId",String.valueOf(sessionId));

        // Only 203011 and 203013 omit username, cpu and memory; every other code gets them.
        if(!(TextUtils.equals(eventCode, "203013") || TextUtils.equals(eventCode, "203011"))) {
            map.put("username",user_name_);
            map.put("cpu",String.valueOf(cpu_percent_));
            map.put("memory",String.valueOf(memory_size_));
        }

        return map;
    }

    @Override
    public void clear(){
        // Resets peer types and all counter state, so the next reports start new groups.
        // streamErrors and the configuration fields stay as they are.
        synchronized (peerDeviceTypeMap) {
            peerDeviceTypeMap.clear();
        }
        synchronized (reportGroups) {
            reportGroups.clear();
        }
    }

    /**
     * Returns true when error equals the last code stored for this stream and media kind;
     * otherwise it stores error as the new last code. Audio and video use separate slots. For
     * example, codes A, A, B, A on one slot return false, true, false, false.
     */
    private boolean haveSameStreamError(@NonNull String streamId, boolean video, String error) {
        StatisticsError se;
        boolean same = false;
        synchronized (streamErrors) {
            se = streamErrors.get(streamId);
            if (se != null) {
                same = TextUtils.equals(error, video ? se.videoError : se.audioError);
            } else {
                se = new StatisticsError();
                streamErrors.put(streamId, se);
            }

            if(!same) {
                if (video) {
                    se.videoError = error;
                } else {
                    se.audioError = error;
                }
            }
        }

        return same;
    }
}
