/*
 * Rewrites SDP text as plain strings, and has one helper that sets up a peer connection. The
 * string methods each split the input on CRLF, edit, drop or insert lines, then join the lines
 * back with a CRLF after every line, so their output always ends in CRLF. modifySdpBitrate finds
 * the opus payload number from its rtpmap line and sets or adds maxplaybackrate on that payload's
 * fmtp line. removeSdpVideo and addNewLine cut everything from the first m=video line on and
 * adjust the BUNDLE group line. addTransceivers adds receive-only audio and video transceivers.
 * The methods share no state.
 */
package com.dalsanor.skywebrtc;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;

/**
 * 对sdp进行响应操作的方法类
 */

public class SdpUtil {
    /**
     * 功  能描  述：语音部分的分辨率、码率等部分sdp做修改
     * 实现的主要功能。
     *
     *  @param sdpInput 原始sdp
     * @return
     */
    public static String modifySdpBitrate(String sdpInput) {
        String sdpDescription = sdpInput;
        String codec = "opus";
        String audioCodecRtpMap = null;
        // Only CRLF separates lines here, so text with bare LF line ends stays one element and
        // none of the prefix checks below match it.
        String[] sdpLines = sdpDescription.split("\r\n");
        for (String line : sdpLines) {
            // The first rtpmap line containing "opus" wins, and the match is case-sensitive. If
            // there is none, audioCodecRtpMap stays null and the later prefixes become
            // "a=fmtp:null ".
            if (line.startsWith("a=rtpmap") && line.contains(codec)) {
                String[] parts = line.split(" ");
                // Worked example: "a=rtpmap:111 opus/48000/2" splits on the space to
                // "a=rtpmap:111", then on ":" to "111".
                audioCodecRtpMap = parts[0].split(":")[1];
                break;
            }
        }
        Log.i("appdemo", "jdoe Peer modifySdpDescription audioCodecRtpMap:  " + audioCodecRtpMap);
        boolean hasMaxPlaybackRate = false;
        // 配置RTP参数:
        for (int i = 0; i < sdpLines.length; i++) {
            String line = sdpLines[i];
            // 检查opus是否启用最大播放率
            if (line.startsWith("a=fmtp:" + audioCodecRtpMap + " ")) {
                hasMaxPlaybackRate = true;
                // 已经启用了最大播放率, 仅调整它就可以:
                if (line.contains("maxplaybackrate")) {
                    // Only the first numeric value is rewritten, so "maxplaybackrate=48000"
                    // becomes "maxplaybackrate=16000".
                    sdpLines[i] = line.replaceFirst("maxplaybackrate=[0-9]+", "maxplaybackrate=16000");
                } else {
                    // 未启用话, 将其添加到行尾:
                    sdpLines[i] = line + "; maxplaybackrate=16000; usedtx=1; stereo=0";
                }
                break;
            }
        }


        Log.i("webrtc", "jdoe Peer modifySdpDescription hasMaxPlaybackRate:  " + hasMaxPlaybackRate);
        if (!hasMaxPlaybackRate) {
            // This path writes 8000, not 16000. When no opus rtpmap exists, the loop below also
            // finds nothing, so no line is added.
            String temp = "a=fmtp:" + audioCodecRtpMap + " maxplaybackrate=8000";
            // The CRLF is embedded in the opus rtpmap element, so the join loop still emits the new
            // line as its own SDP line, inside the audio section.
            for (int i = 0; i < sdpLines.length; i++) {
                if (sdpLines[i].startsWith("a=rtpmap") && sdpLines[i].contains(codec)) {
                    sdpLines[i] = sdpLines[i] + "\r\n" + temp;
                    break;
                }
            }

        }
        // Convert the modified SDP attribute lines back to a single string.
        StringBuilder newSdpDescription = new StringBuilder();
        // The joined string ends in CRLF after the last line.
        for (String line : sdpLines) {
            newSdpDescription.append(line);
            newSdpDescription.append("\r\n");
        }
        sdpDescription = newSdpDescription.toString();
        Log.i("webrtc", "jdoe Peer modifySdpDescription sdpDescription:  " + sdpDescription);
        return sdpDescription;
    }
    /**
     * 功  能描  述：统一plan下添加需要接收的模块
     * 实现的主要功能。
     *
     *  @param pc
     */
    public static void addTransceivers(PeerConnection pc) {
        // Each call adds one audio transceiver and then one video transceiver, both receive-only.
        // Calling it twice on the same connection adds four.
        RtpTransceiver.RtpTransceiverInit rtpTransceiverInitAudio = new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, rtpTransceiverInitAudio);
        RtpTransceiver.RtpTransceiverInit rtpTransceiverInitVideo = new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        pc.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, rtpTransceiverInitVideo);
    }

    /**
     * 功  能描  述：对sdp进行修改次
     * 实现的主要功能。
     *
     *  @param sdp
     * @param src
     * @param dst
     * @return
     */
    public static String replaceSdpLine(String sdp, String src, String dst) {
        List<String> fLines = new ArrayList<>();
        boolean replaced = false;
        String[] lines = sdp.split("\r\n");
        for (String line : lines) {
            // Every line starting with src is replaced, so several matches produce several copies
            // of dst.
            if (line.startsWith(src)) {
                fLines.add(dst);
                replaced = true;
            } else {
                fLines.add(line);
            }
        }
        // If no line matched, dst is appended at the very end, which places it in whatever media
        // section comes last.
        if (!replaced) {
            fLines.add(dst);
        }
        StringBuilder newLines = new StringBuilder();
        for (String line : fLines) {
            newLines.append(line);
            newLines.append("\r\n");
        }
        return newLines.toString();
    }

    /**
     * 功  能描  述：对sdp进行去视频过滤
     * 实现的主要功能。
     *
     *  @param sdp
     * @param isUNIFIEDPLAN
     * @return
     */
    public static String removeSdpVideo(String sdp, boolean isUNIFIEDPLAN) {
        List<String> fLines = new ArrayList<>();
        String[] lines = sdp.split("\r\n");
        for (String line : lines) {
            if (isUNIFIEDPLAN) {
                // Only this exact prefix is reduced. A group line listing other ids, such as "0
                // 2", passes through unchanged.
                if (line.startsWith("a=group:BUNDLE 0 1")) {
                    fLines.add("a=group:BUNDLE 0");
                } else if (line.startsWith("m=video")) {
                    // The break drops the m=video line and every line after it, including any
                    // later media sections.
                    break;
                } else {
                    fLines.add(line);
                }
            } else {
                // This branch handles named mids. It is the same cut as the numbered branch above,
                // with the video id removed from the group.
                if (line.startsWith("a=group:BUNDLE audio video")) {
                    fLines.add("a=group:BUNDLE audio");
                } else if (line.startsWith("m=video")) {
                    break;
                } else {
                    fLines.add(line);
                }
            }
        }
        StringBuilder newLines = new StringBuilder();
        for (String line : fLines) {
            newLines.append(line);
            newLines.append("\r\n");
        }
        Log.i("webrtc", "jdoe removeSdpVideo newSdp:" + newLines.toString());
        return newLines.toString();
    }

    /**
     * 功  能描  述：添加新行sdp
     * 实现的主要功能。
     *
     *  @param sdp
     * @param isUNIFIEDPLAN
     * @param src
     * @return
     */
    public static String addNewLine(String sdp, boolean isUNIFIEDPLAN, String src) {
        List<String> fLines = new ArrayList<>();
        String[] lines = sdp.split("\r\n");
        for (String line : lines) {
            if (isUNIFIEDPLAN) {
                // This prefix also matches "a=group:BUNDLE 0 1", which is reduced to "0". src goes
                // directly after the bundle line, and the video section is cut as in removeSdpVideo.
                if (line.startsWith("a=group:BUNDLE 0")) {
                    fLines.add(line.startsWith("a=group:BUNDLE 0 1") ? "a=group:BUNDLE 0" : line);
                    fLines.add(src);
                } else if (line.startsWith("m=video")) {
                    break;
                } else {
                    fLines.add(line);
                }
            } else {
                // The bundle line is kept whole, even when it still lists video, and src is placed
                // right after it.
                if (line.startsWith("a=group:BUNDLE audio")) {
                    fLines.add(line);
                    fLines.add(src);
                } else if (line.startsWith("m=video")) {
                    // As in the unified branch, everything from the first m=video line on is
                    // dropped.
                    break;
                } else {
                    fLines.add(line);
                }
            }
        }
        StringBuilder newLines = new StringBuilder();
        for (String line : fLines) {
            newLines.append(line);
            newLines.append("\r\n");
        }
        Log.i("webrtc", "jdoe removeSdpVideo newSdp:" + newLines.toString());
        return newLines.toString();
    }
}
