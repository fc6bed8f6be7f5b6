package com.zalmevik.logreport;

/**
 * Contract of the log-reporting module. Callers pass the db path to initialize. They then push
 * context through the update and set methods: room, user, session, device, memory, CPU, network
 * type and server addresses. Records go out through reportEvent and reportError. Peer device types
 * are added with addPeerDeviceType, removed with removePeerDeviceType and read back with
 * getPeerDeviceType. clear tears the client down. The method docs say reporting is on by default
 * and the non-private output format is the default, until logOnOff or privatization change them.
 */
public interface LogReportInterface {
    /**
     * 初始化日志模块
     * @param dbPath        数据库路径
     */
    void initialize(String dbPath);

    /**
     * 关闭/打开日志上报(默认值为打开，如果打开：即上传日志到BMCS并上传到收集端，如果关闭：即不上传日志)
     * @param   enable  true/false
     */
    void logOnOff(boolean enable);

    /**
     * 设置日志输出格式(默认为非私有化打印格式，如dnsA，dnsB，bmcs...，在私有化环境下不支持)
     * @param is_private true(私有格式: postLogN(evt,len),postCollectionDict)/false(非私有格式:默认值,dnsA,dnsB,bmcs...)
     */
    void privatization(boolean is_private);

    /**
     * 更新会议RoomId
     * @param roomId    会议RoomId
     */
    void updateRoomId(String roomId);

    /**
     * 更新当前PrensterID
     * @param userId    为当前用户Id，如：PrensterID
     */
    void updateUserId(String userId);

    /**
     * 更新当前userName
     * @param userName  为当前用户Name，如：userName
     */
    void updateUserName(String userName);

    /**
     * 更新当前服务Id，如CloudID
     * @param sid   为当前服务Id，如：CloudID
     */
    void updateServiceId(String sid);

    /**
     * 更新当前SessionId
     * @param sessionId 为当前SessionId
     */
    void updateSessionId(String sessionId);

    /**
     * 更新当前DeviceId
     * @param deviceId   为当前设备Id
     * @param deviceType 为当前设备类型
     */
    void updateDeviceInfo(String deviceId, int deviceType);

    /**
     * 获取当前设备类型
     * @return  当前设备类型
     */
    int getDeviceType();

    /**
     * 更新当前内存信息
     * @param memoryInfo  为当前内存信息
     */
    void updateMemory(int memoryInfo);

    /**
     * 更新当前cpu信息
     * @param cpuInfo     为当前cpu信息
     */
    void updateCpu(int cpuInfo);

    /**
     * 更新当前网络信息
     * @param netType     为当前网络类型
     */
    void updateNetMode(int netType);

    /**
     * 更新当前的BMCS Ip信息,这里只更新Ip信息，DNS采用当前已用的
     * @param bmcsIp    当前bmcs ip
     */
    void updateBMCSIp(String bmcsIp);

    /**
     * 当前DNS的Ip信息,只更新ip信息，DNS信息采用域名使用的DNS
     * @param dnsIp 当前DNS Ip信息
     */
    void setDnsIp(String dnsIp);

    /**
     * 当前额外的Ip信息，用于RoomService，BMCS等的Ip保存
     * @param extraIpInfo   信息格式为：{"api_server": "127.0.0.1","bmcs_server": "127.0.0.1","aas_server": "127.0.0.1","cm_status_server": "127.0.0.1", "signal_server": "127.0.0.1","signal_zone": "127.0.0.1"}
     */
    void setExtraIpInfo(String extraIpInfo);

    /**
     * 初始化上报通道
     * @param peerId    对端用户ID
     */
    void addPeerDeviceType(String peerId, int deviceType);

    /**
     * 移除上报通道
     * @param peerId    对端用户ID
     */
    void removePeerDeviceType(String peerId);

    /**
     * 摧毁客户端
     */
    void clear();

    /**
     * 设置日志回调
     */
    void setLogCallback(LogCallback callback);


    /**
     * 清理无关信息
     * @param commonStreamId    通用会话id
     */
    void cleanStream(String commonStreamId);

    /**
     * 上报部分事件
     * @param streamId          stream id
     * @param peerId            peer user id
     * @param userEvent         user event
     * @param duration          duration
     * @param mainStream        is main stream
     * @param layersCount       layers count
     * @param layerIndex        layer index
     * @param isVideo           is video
     * @param isMute            is mute
     */
    void reportEvent(String streamId, String peerId, String userEvent, long duration, boolean mainStream, int layersCount, int layerIndex, Boolean isVideo, Boolean isMute);

    /**
     * 上报异常事件
     * @param streamId          stream id
     * @param peerId            peer user id
     * @param errType           error type
     * @param errCode           error code
     * @param errDesc           error message
     * @param mfsIp             media server ip
     * @param mainStream        is main stream
     * @param once              skip a repeat of the last code
     */
    void reportError(String streamId, String peerId, String errType, String errCode, String errDesc, String mfsIp, boolean mainStream, boolean once);

    /**
     * 获取当前发送的设备类型
     * @param peerId    postman cid
     * @return          当前发送的设备类型
     */
    String getPeerDeviceType(String peerId);
}
