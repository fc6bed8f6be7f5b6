/*
 * Reports which kinds of H.264 NAL units an Annex B byte stream holds, as an OR of H264_NAL flags.
 * findNalIndices scans for 00 00 01 start codes and records where each unit's payload begins and
 * how long it is. parseSlice then maps each unit's header type to one flag, and parseStream ORs
 * the flags together. For example, a stream holding SPS, PPS and IDR units yields 0x01|0x02|0x04 =
 * 0x07.
 */
package com.zalmevik.hirtc.android.kit;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class H264Parser {
    private static final String TAG = "H264Parser";
    /**
     * Length of the 00 00 01 start code, which is also the scan's skip step.
     */
    private static final int NAL_SHORT_START_CODE_SIZE = 3;
    private static final int NAL_TYPE_PPS = 8;
    private static final int NAL_TYPE_SPS = 7;
    /**
     * The NAL unit type is held in the low five bits of the header byte.
     */
    private static final int NAL_TYPE_MASK = 0x1F;
    private static final int NAL_TYPE_STAP_A = 24;
    private static final int NAL_TYPE_FU_A = 28;
    private static final int NAL_TYPE_IDR = 5;
    private static final int NAL_TYPE_SLICE = 1;
    private static final int NAL_TYPE_SEI = 6;
    private static final int NAL_TYPE_AUD = 9;
    private static final int NAL_TYPE_END_SEQUENCE = 10;
    private static final int NAL_TYPE_END_STREAM = 11;
    private static final int NAL_TYPE_FILTER = 12;
    private static final int NAL_TYPE_PREFIX = 14;

    /**
     * Each flag is a distinct bit, so the flags from many units can be combined with OR without
     * loss.
     */
    public @interface H264_NAL {
        int INVALID = 0x00; // unknown
        int SPS = 0x01; // sps
        int PPS = 0x02; // pps
        int I_FRAME = 0x04; // I
        int SLICE = 0x08; // PSlice BSlice
        int SEI = 0x10; // SEI
        int AUD = 0x20; // AUD
    }

    /**
     * startOffset includes the leading zero of a four-byte start code, while payloadStartOffset
     * points at the header byte just after 00 00 01.
     */
    private static class NalIndex {
        public int payloadStartOffset;
        public int payloadSize;
        public int startOffset;

        NalIndex(int startOffset, int payloadStartOffset, int payloadSize) {
            this.startOffset = startOffset;
            this.payloadStartOffset = payloadStartOffset;
            this.payloadSize = payloadSize;
        }
    }

    static int parseStream(ByteBuffer frame) {
        int result = 0;
        if (frame != null && frame.hasRemaining()) {
            // Copies the remaining bytes and then restores the position, so the caller's buffer is
            // left where it was.
            byte[] arr = new byte[frame.remaining()];
            int pos = frame.position();
            frame.get(arr);
            frame.position(pos);
            List<NalIndex> nalIndices = findNalIndices(arr);
            for (NalIndex nalIndex : nalIndices) {
                @H264_NAL
                int value = parseSlice(arr, nalIndex.payloadStartOffset, nalIndex.payloadSize);
                result |= value;
            }
        }
        return result;
    }

    static int parseStream(byte[] arr) {
        int result = 0;
        // A null or very short array gives no indices, so the result is 0 (INVALID).
        List<NalIndex> nalIndices = findNalIndices(arr);
        for (NalIndex nalIndex : nalIndices) {
            @H264_NAL
            int value = parseSlice(arr, nalIndex.payloadStartOffset, nalIndex.payloadSize);
            result |= value;
        }

        return result;
    }

    private static List<NalIndex> findNalIndices(byte[] arr) {
        List<NalIndex> nalIndices = new ArrayList<>();
        if (arr != null && arr.length >= NAL_SHORT_START_CODE_SIZE) {
            // Stopping at length-3 keeps arr[i+2] inside the array.
            final int searchLimit = arr.length - NAL_SHORT_START_CODE_SIZE;

            for (int i = 0; i < searchLimit; ) {
                // When this byte is above 1, no window starting at i, i+1 or i+2 can be 00 00 01,
                // so three bytes are skipped. Bytes 0x80 to 0xFF are negative in Java and take the
                // one-byte step instead.
                if (arr[i + 2] > 1) { // Third byte rules out 000000 and 000001
                    i += NAL_SHORT_START_CODE_SIZE;
                } else if (arr[i + 2] == 1 && arr[i + 1] == 0 && arr[i] == 0) {
                    // Pattern is 000001
                    NalIndex nalIndex = new NalIndex(i, i + NAL_SHORT_START_CODE_SIZE, 0);
                    // A zero just before the code means a 00 00 00 01 start code, and moving back
                    // keeps that zero out of the previous payload.
                    if (nalIndex.startOffset > 0 && (arr[nalIndex.startOffset - 1] == 0)) {
                        --nalIndex.startOffset;
                    }

                    if (!nalIndices.isEmpty()) {
                        NalIndex previousNalIndex = nalIndices.get(nalIndices.size() - 1);
                        // The previous unit ends where this start code begins, so a payload at 4
                        // and a start code at 20 give size 16.
                        previousNalIndex.payloadSize = nalIndex.startOffset - previousNalIndex.payloadStartOffset;
                    }
                    nalIndices.add(nalIndex);
                    i += NAL_SHORT_START_CODE_SIZE;
                } else {
                    i++;
                }
            }

            if (!nalIndices.isEmpty()) {
                NalIndex nalIndex = nalIndices.get(nalIndices.size() - 1);
                // The last unit has no following start code, so it runs to the end of the array.
                nalIndex.payloadSize = arr.length - nalIndex.payloadStartOffset;
            }
        }
        return nalIndices;
    }

    private static int parseSlice(byte[] arr, int start, int len) {
        // Only the header byte is examined. Types not listed here, such as 24 and 28, log a
        // warning and contribute no flag.
        int nalType = arr[start] & NAL_TYPE_MASK;
        switch (nalType) {
            case NAL_TYPE_IDR:
                return H264_NAL.I_FRAME;
            case NAL_TYPE_SLICE:
                return H264_NAL.SLICE;
            case NAL_TYPE_SPS:
                return H264_NAL.SPS;
            case NAL_TYPE_PPS:
                return H264_NAL.PPS;
            case NAL_TYPE_SEI:
                return H264_NAL.SEI;
            case NAL_TYPE_AUD:
                return H264_NAL.AUD;
            default:
                HiCloudLog.w(TAG, "unknown nal type:" + nalType);
                break;
        }
        return H264_NAL.INVALID;
    }
}
