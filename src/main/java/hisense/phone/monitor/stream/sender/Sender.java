/*
 * Packet sink driven as start, then onData for each packet, then stop.
 */
package hisense.phone.monitor.stream.sender;

public interface Sender {
        void start();
        void onData(byte[] data, int packetType);
        void stop();
}
