package hisense.phone.monitor.stream.packer.rtmp;

import hisense.phone.monitor.stream.packer.flv.FlvPacker;

/**
 * The FLV tags of FlvPacker without the file header, for RtmpSender: the sender reads type and
 * timestamp from each tag and sends its own onMetaData.
 */
public class RtmpPacker extends FlvPacker {
    public RtmpPacker() {
        super(false);
    }
}
