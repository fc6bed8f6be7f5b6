/*
 * Defines the string keys under which video, audio, network and miscellaneous settings are
 * registered and looked up in the shared configuration. Each constant's name gives the value type
 * the key expects (string, boolean, integer, float or integer array). Each value is a short code
 * whose prefix marks its group: v_, a_, n_ or m_. In the shown code, HiCloudDnsClient subscribes
 * to four of the network keys and switches on them to validate and apply new values.
 */
package com.zalmevik.configuration;

/**
 * Holds only constants. The values serve as case labels in switch statements such as
 * HiCloudDnsClient's, so every value must stay distinct. Changing a value changes which stored
 * setting the key reads and writes.
 */
public class HiCloudConfigurationKey {
    /*
     *            Video Keys
     */

    // string
    public static final String KEY_STRING_VIDEO_PREFERRED_CODEC = "v_pc";
    public static final String KEY_STRING_VIDEO_CAMERA_CAPTURE_PARAMETERS = "v_ccp";
    public static final String KEY_STRING_VIDEO_CAMERA_CAPTURE_EXTRA_PARAMETERS = "v_ccep";
    public static final String KEY_STRING_VIDEO_CAMERA_CAPTURE_EXTRA_ROTATION = "v_ccer";
    public static final String KEY_STRING_VIDEO_SCREEN_CAPTURE_PARAMETERS = "v_scp";

    // boolean
    public static final String KEY_BOOLEAN_VIDEO_HW_ENCODER_INPUT_BUFFER_MODE = "v_hw_eim";
    public static final String KEY_BOOLEAN_VIDEO_CAMERA2 = "v_camera2";
    public static final String KEY_BOOLEAN_VIDEO_CAPTURE_BYTE_BUFFER = "v_cbb";
    public static final String KEY_BOOLEAN_VIDEO_X264_ENCODER = "v_x264";
    public static final String KEY_BOOLEAN_VIDEO_CAMERA_AUTO_FOCUS = "v_caf";
    public static final String KEY_BOOLEAN_VIDEO_CAMERA_FLASH_LIGHT = "v_cfl";

    // int
    public static final String KEY_INTEGER_VIDEO_HW_DECODER_MODE = "v_hwd";
    public static final String KEY_INTEGER_VIDEO_PREVIEW_RESOLUTION_STRATEGY = "v_rs";

    // float
    public static final String KEY_FLOAT_VIDEO_CAMERA_ZOOM = "v_zoom";

    // int array
    public static final String KEY_INTEGER_ARRAY_VIDEO_CAMERA_ENCODING_PARAMETERS = "v_cep";
    public static final String KEY_INTEGER_ARRAY_VIDEO_SCREEN_ENCODING_PARAMETERS = "v_sep";
    /********* Video Keys End *********/

    /*
     *           Audio Keys
     */
    // string
    public static final String KEY_STRING_AUDIO_PREFERRED_CODEC = "a_pc";

    // boolean
    public static final String KEY_BOOLEAN_AUDIO_EFFECT_AI_NS = "a_ai_ns";
    /**
     * Each audio effect key is its own boolean switch. AEC and AEC2 are separate keys, and the
     * integer AEC level further down is a third one.
     */
    public static final String KEY_BOOLEAN_AUDIO_EFFECT_ANS = "a_ans";
    public static final String KEY_BOOLEAN_AUDIO_EFFECT_AEC = "a_aec";
    public static final String KEY_BOOLEAN_AUDIO_EFFECT_AEC2 = "a_aec2";
    public static final String KEY_BOOLEAN_AUDIO_MUSIC_MODE = "a_mm";
    public static final String KEY_BOOLEAN_AUDIO_EFFECT_AGC = "a_agc";
    public static final String KEY_BOOLEAN_AUDIO_EFFECT_RECEIVE_AGC = "a_recv_agc";
    public static final String KEY_BOOLEAN_AUDIO_CAPTURE_BYTE_BUFFER = "a_cbb";
    public static final String KEY_BOOLEAN_AUDIO_RECORD_CHANNEL_STEREO = "a_rcs";
    /**
     * Keys with a sub segment, here and for playback latency and record sample rate, are separate
     * keys from their plain counterparts and are set independently.
     */
    public static final String KEY_BOOLEAN_AUDIO_SUB_RECORD_CHANNEL_STEREO = "a_sub_rcs";
    public static final String KEY_BOOLEAN_AUDIO_EFB_CONTROL = "a_efb";

    // int
    public static final String KEY_INTEGER_AUDIO_ENHANCEMENT_LEVEL = "a_el";
    public static final String KEY_INTEGER_AUDIO_PLAYBACK_LATENCY = "a_pl";
    public static final String KEY_INTEGER_AUDIO_SUB_PLAYBACK_LATENCY = "a_sub_pl";
    public static final String KEY_INTEGER_AUDIO_PLAYBACK_STREAM_TYPE = "a_pst";

    public static final String KEY_INTEGER_AUDIO_RECORD_SOURCE = "a_rs";
    public static final String KEY_INTEGER_AUDIO_RECORD_SAMPLE_RATE = "a_rsr";
    public static final String KEY_INTEGER_AUDIO_SUB_RECORD_SAMPLE_RATE = "a_sub_rsr";
    public static final String KEY_INTEGER_AUDIO_EFFECT_AEC_LEVEL = "a_aec_l";

    /********* Audio Keys End *********/

    /*
     *           Net Keys
     */
    //string
    public static final String KEY_STRING_NET_DNS_SERVER = "n_dns";
    /**
     * HiCloudDnsClient accepts any value for this key without checking and passes it to the native
     * DNS option on change. The plain DNS server key above must instead be empty, one IPv4 address
     * or a JSON array of IPv4 strings.
     */
    public static final String KEY_STRING_NET_HTTP_DNS_SERVER = "n_http_dns";
    /**
     * Must be empty or text that parses as a JSON array, or HiCloudDnsClient's check fails.
     */
    public static final String KEY_STRING_NET_DNS_EXTRA_DOMAIN_IP_LIST = "n_dns_el";
    public static final String KEY_STRING_NET_ROOM_SERVER = "n_rs";
    public static final String KEY_STRING_NET_ROOM_SERVER_REQUEST_HEADER = "n_rsh";
    public static final String KEY_STRING_NET_AREA_SERVER = "n_as";
    public static final String KEY_STRING_NET_AREA_VALUE = "n_av";
    public static final String KEY_STRING_NET_AREA_SERVER_REQUEST_HEADER = "n_ash";
    /**
     * HiCloudDnsClient's check passes only for an existing writable directory, or a missing one it
     * manages to create.
     */
    public static final String KEY_STRING_NET_DNS_LOG_PATH = "n_dns_lp";
    // boolean
    public static final String KEY_BOOLEAN_NETWORK_SECURE_AREA = "n_sa";
    public static final String KEY_BOOLEAN_NETWORK_SECURE_ROOM = "n_sr";
    // int
    public static final String KEY_INTEGER_NETWORK_TYPE = "n_type";
    /********* Net Keys End *********/

    /*
     *            Miscellaneous Keys
     */
    // boolean
    public static final String KEY_BOOLEAN_MISCELLANEOUS_BWE_TE_CAP = "m_bwe";
    public static final String KEY_BOOLEAN_MISCELLANEOUS_TASK_MONITOR_JUST_IN_MEETING = "m_tmjim";
    public static final String KEY_BOOLEAN_MISCELLANEOUS_FLEX_FEC = "m_ffec";
    // int
    // interval in milliseconds to get statistics data
    public static final String KEY_INTEGER_MISCELLANEOUS_STATISTICS_INTERVAL_MS = "m_si";
    /**
     * Like the statistics interval above, these interval keys hold milliseconds, as the _MS suffix
     * marks.
     */
    public static final String KEY_INTEGER_MISCELLANEOUS_STATISTICS_AUDIO_VOLUME_INTERVAL_MS = "m_svi";
    public static final String KEY_INTEGER_MISCELLANEOUS_STUN_PING_INTERVAL_MS = "m_spi";
    public static final String KEY_INTEGER_MISCELLANEOUS_STUN_RECV_DEAD_INTERVAL_MS = "m_srdi";
    public static final String KEY_INTEGER_MISCELLANEOUS_STUN_STRONG_CONNECT_INTERVAL_MS = "m_ssci";
    /********* Miscellaneous Keys End *********/
}
