/*
 * Static helpers for SDP text and raw audio samples. sdpCodec reorders payload types on an m= line
 * so that a chosen codec is listed first. resizeSsrc renumbers simulcast SSRCs into evenly spaced
 * values across the SIM, FID and a=ssrc lines. Both split the SDP on CRLF, edit the line strings
 * in place and rejoin them with a trailing CRLF, returning the input unchanged when a needed line
 * is missing or malformed. The sample helpers find the peak magnitude in little-endian PCM, and
 * getDisplayRotation reads the default display's rotation.
 */
package com.zalmevik.hirtc.android.kit;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Audio is reordered first and video then runs on that result, so both preferences end up in
     * one SDP. The result is null when audioCodec is not ISAC and videoCodec is null. Otherwise
     * preferCodec always returns a string, falling back to its input, and audio names other than
     * ISAC are ignored.
     */
    public static String sdpCodec(String sdp, String audioCodec, String videoCodec) {
        String result = null;

        // Prefer ISAC for audio if requested.
        if (audioCodec != null && audioCodec.equals("ISAC")) {
            result = preferCodec(sdp, "ISAC", true);
        }

        if (videoCodec != null) {
            if (result == null) {
                result = preferCodec(sdp, getSdpVideoCodecName(videoCodec), false);
            } else {
                result = preferCodec(result, getSdpVideoCodecName(videoCodec), false);
            }
        }

        return result;
    }

    /**
     * Only the first SIM line is handled, and any non-numeric SSRC aborts with the original sdp.
     * For example, "a=ssrc-group:SIM 123 234 345" becomes "a=ssrc-group:SIM 123 1123 2123", so
     * layer i takes the base plus i*1000.
     */
    public static String resizeSsrc(String sdp) {
        String[] lines = sdp.split("\r\n");
        int simulcastLineIndex = findSimulcastLine(lines);
        if (simulcastLineIndex == -1) {
            HiCloudLog.d(TAG, "no simulcast line");
            return sdp;
        }
        // Example: a=ssrc-group:SIM 123 234 345
        String[] simulcastLine = lines[simulcastLineIndex].split(" ");
        HiCloudLog.d(TAG, "ssrc size:" + simulcastLine.length);
        if (simulcastLine.length <= 1) {
            HiCloudLog.w(TAG, "config simulcast line, but no ssrc:" + simulcastLine.length);
            return sdp;
        }
        // Get SSRCs
        long[] ssrcArray = new long[simulcastLine.length - 1];
        for (int i = 1; i < simulcastLine.length; i++) {
            try {
                ssrcArray[i - 1] = Long.parseLong(simulcastLine[i]);
            } catch (NumberFormatException e) {
                HiCloudLog.e(TAG, "ssrc not numbers:" + simulcastLine[i]);
                return sdp;
            }
        }
        // Change SIM line
        String changedLine = simulcastLine[0] + " " + simulcastLine[1];
        // Token 0 is the tag and token 1 is the base SSRC, which is kept. ssrcArray is overwritten
        // here, while simulcastLine still holds the old values that the no-FID branch looks up
        // later.
        for (int i = 1; i < ssrcArray.length; i++) {
            ssrcArray[i] = ssrcArray[0] + i * 1000;
            changedLine += " " + ssrcArray[i];
        }
        HiCloudLog.d(TAG, "Change ssrc simulcast line from: " +
                lines[simulcastLineIndex] + " to " + changedLine);
        lines[simulcastLineIndex] = changedLine;

        // Change FID line
        // Assume a=ssrc-group:FID line has same ssrc order with SIM line ,such as SIM L1 L2 L3, FID L1 N1, FID L2 M1, FID L3 P1
        List<long[]> fidSsrcArray = new ArrayList<>();
        List<Integer> fidLines = findLinesWithMark("a=ssrc-group:FID ", lines);
        HiCloudLog.d(TAG, "fid ssrc line size: " + fidLines.size());
        for (int i = 0; i < fidLines.size(); i++) {
            HiCloudLog.d(TAG, "fid ssrc line: " + i + " " +
                    lines[fidLines.get(i)]);
            String[] fidLine = lines[fidLines.get(i)].split(" ");
            HiCloudLog.d(TAG, "fid ssrc line segment: " + fidLine.length);
            // A FID line that has no SSRCs is skipped and is not stored in fidSsrcArray.
            if (fidLine.length <= 1) {
                continue;
            }
            long[] fidSsrc = new long[fidLine.length - 1];
            for (int j = 1; j < fidLine.length; j++) {
                try {
                    fidSsrc[j - 1] = Long.parseLong(fidLine[j]);
                } catch (NumberFormatException e) {
                    HiCloudLog.e(TAG, "fidLine ssrc not numbers:" + fidLine[j]);
                    return sdp;
                }
            }
            fidSsrcArray.add(fidSsrc);
            // The i-th FID line is treated as layer i. Group 0 is stored as the base but never
            // rewritten, and later groups become the base SSRCs plus i*1000: with a base of FID
            // 123 456, the second group becomes FID 1123 1456, matching the new SIM numbering.
            if (i > 0) {
                // change FID line
                changedLine = "a=ssrc-group:FID";
                long[] mainFidSsrc = fidSsrcArray.get(0);
                for (int k = 0; k < mainFidSsrc.length; k++) {
                    changedLine += " " + (mainFidSsrc[k] + i * 1000);
                }
                HiCloudLog.d(TAG, "Change fid ssrc line from: " +
                        lines[fidLines.get(i)] + " to " + changedLine);
                lines[fidLines.get(i)] = changedLine;
            }
        }

        // Change ssrc mid track line, such as: a=ssrc:461 cname:ldXrhHTerp8Q9WcQ
        if (fidSsrcArray.size() > 0) {
            long[] mainFidSsrc = fidSsrcArray.get(0);
            if (mainFidSsrc != null) {
                // For each later FID group with as many SSRCs as the base group, every a=ssrc line
                // of its old SSRC at position k is renamed to the base SSRC at position k plus
                // m*1000. The tokens after the first space are kept.
                for (int m = 1; m < fidSsrcArray.size(); m++) {
                    long[] fidSsrcTmp = fidSsrcArray.get(m);
                    // Only rewrite groups with the same ssrc count as the first group.
                    if (fidSsrcTmp != null && fidSsrcTmp.length == mainFidSsrc.length) {
                        for (int k = 0; k < mainFidSsrc.length; k++) {
                            List<Integer> mainSsrcLines =
                                    findLinesWithMark("a=ssrc:" + fidSsrcTmp[k], lines);
                            for (Integer l : mainSsrcLines) {
                                String[] mainSsrcLine = lines[l].split(" ");
                                changedLine = "a=ssrc:" + (mainFidSsrc[k] + m * 1000);
                                for (int i = 1; i < mainSsrcLine.length; i++) {
                                    changedLine += " " + mainSsrcLine[i];
                                }
                                HiCloudLog.d(TAG, "Change ssrc line from: " +
                                        lines[l] + " to " + changedLine);
                                lines[l] = changedLine;
                            }
                        }
                    }
                }
            }
        } else {
            // Without FID groups only the SIM SSRCs are renamed. simulcastLine[k + 1] holds layer
            // k's original SSRC because token 0 is the tag, so "a=ssrc:234 cname:x" becomes
            // "a=ssrc:1123 cname:x", keeping everything from the first space.
            for (int k = 1; k < ssrcArray.length; k++) {
                List<Integer> simSsrcLines = findLinesWithMark("a=ssrc:" + simulcastLine[k + 1] + " ", lines);
                for (Integer l : simSsrcLines) {
                    lines[l] = "a=ssrc:" + ssrcArray[k] + lines[l].substring(lines[l].indexOf(' '));
                }
            }
        }

        return joinString(Arrays.asList(lines), "\r\n", true);
    }

    /**
     * Only the first m=audio or m=video line is edited. Every rtpmap line whose whole text names
     * the codec contributes its payload type, in SDP order, so "a=rtpmap:96 VP8/90000" yields
     * "96". Several entries, such as multiple H264 profiles, all move forward.
     */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            HiCloudLog.d(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdp;
        }
        // A list with all the payload types with name |codec|, stored as strings.
        List<String> codecPayloadTypes = new ArrayList<>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate> [/<encoding parameters>]
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (String line : lines) {
            Matcher codecMatcher = codecPattern.matcher(line);
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            HiCloudLog.d(TAG, "No payload types with name " + codec);
            return sdp;
        }

        String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdp;
        }
        HiCloudLog.d(TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
        lines[mLineIndex] = newMLine;
        return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }

    /**
     * An empty iterable yields "" even when delimiterAtEnd is true. Otherwise the items are
     * separated by delimiter, and one more delimiter is appended when requested.
     */
    private static String joinString(
            Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * The first three tokens (media, port, proto) are kept, followed by the preferred types in the
     * given order and then the rest in their original order. "m=video 9 UDP/TLS/RTP/SAVPF 96 97
     * 98" with [98] becomes "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97". The result is null when no
     * payload type follows the header, which preferCodec treats as no change.
     */
    @Nullable
    private static String movePayloadTypesToFront(
            List<String> preferredPayloadTypes, String mLine) {
        // The format of ML should be: m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        if (origLineParts.size() <= 3) {
            Log.e(TAG, "Wrong SDP media description format: " + mLine);
            return null;
        }
        List<String> header = origLineParts.subList(0, 3);
        List<String> unpreferredPayloadTypes =
                new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        // removeAll drops every copy of each preferred type, so no type appears twice in the
        // rebuilt line.
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning of the payload
        // types.
        List<String> newLineParts = new ArrayList<>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferredPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false /* delimiterAtEnd */);
    }

    private static int findSimulcastLine(String[] sdpLines) {
        for (int i = 0; i < sdpLines.length; i++) {
            // a=ssrc-group:SIM semantic_string ssrc_id1 ssrc_id2 ...
            if (sdpLines[i].startsWith("a=ssrc-group:SIM ")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the indexes, in order, of all lines that start with mark. A null mark or array gives
     * an empty list.
     */
    private static List<Integer> findLinesWithMark(String mark, String[] sdpLines) {
        List<Integer> lines = new ArrayList<>();
        if (mark == null || sdpLines == null) {
            return lines;
        }

        for (int i = 0; i < sdpLines.length; i++) {
            if (sdpLines[i].startsWith(mark)) {
                lines.add(i);
            }
        }
        return lines;
    }

    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; i++) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both H264 labels map to the SDP name "H264", and a null or unknown label falls back to
     * "VP8".
     */
    private static String getSdpVideoCodecName(String videoCodec) {
        if (videoCodec == null) {
            return "VP8";
        }

        switch (videoCodec) {
            case "VP8":
            case "VP9":
                return videoCodec;
            case "H264 Baseline":
            case "H264 High":
                return "H264";
            default:
                return "VP8";
        }
    }

    /**
     * Reads length 16-bit little-endian samples, so data needs at least 2*length bytes. The bytes
     * 0x00 0x80 give -32768, whose magnitude 32768 is clamped to 32767 so that it fits in a short.
     */
    public static short maxAbsValueW16(byte []data, int length) {
        int maxx = 0;
        for (int i = 0; i < length; i++) {
            short v = (short) (((data[2*i] & 0xff) | ((data[2*i+1] << 8)) & 0xffff));
            int t = Math.abs(v);
            if(t > maxx) {
               maxx = t;
            }
        }
        maxx = (maxx > Short.MAX_VALUE) ? Short.MAX_VALUE : maxx;
        return (short)maxx;
    }

    /**
     * Runs the same scan over 32-bit little-endian samples and needs 4*length bytes. The magnitude
     * is taken as a long so that Integer.MIN_VALUE gives 2147483648 instead of overflowing, and it
     * is then clamped to Integer.MAX_VALUE.
     */
    public static int maxAbsValueW32(byte []data, int length) {
        long maxx = 0;
        for (int i = 0; i < length; i++) {
            int v = (data[4*i]         & 0xff) |
                    ((data[4*i+1] << 8)  & 0xffff) |
                    ((data[4*i+2] << 16) & 0xffffff) |
                    ((data[4*i+3] << 24) & 0xffffffff);

            long t = Math.abs((long) v);
            if(t > maxx) {
               maxx = t;
            }
        }
        maxx = (maxx > Integer.MAX_VALUE) ? Integer.MAX_VALUE : maxx;
        return (int) maxx;
    }

    /**
     * Returns the default display's rotation constant, or 0 when the window service or the display
     * is unavailable.
     */
    public static int getDisplayRotation() {
        int rotation = 0;
        WindowManager windowManager = (WindowManager) SharedRuntime.sharedInstance().
                getAppContext().
                getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                rotation = display.getRotation();
            }
        }
        return rotation;
    }
}
