/*
 * Part of the room server stand-in: the media server's side of an SDP offer/answer, without media.
 */
package servers.room;

public final class Sdp {
    private Sdp() {
    }

    /**
     * Answers an offer section by section. A publisher's offer is received (recvonly); for a
     * subscriber, the media the publisher offered is sent (sendonly) with the publisher's
     * a=ssrc lines, so the subscriber sees the publisher's tracks.
     */
    public static String answer(String offer, String publisherOffer) {
        StringBuilder sb = new StringBuilder("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        String[] sections = offer.split("\r?\nm=");
        for (int i = 1; i < sections.length; i++) {
            String section = "m=" + sections[i];
            String kind = section.substring(2, section.indexOf(' '));
            String firstLine = section.split("\r?\n")[0];
            sb.append(firstLine).append("\r\nc=IN IP4 127.0.0.1\r\na=mid:").append(kind).append("\r\n");
            if (publisherOffer == null) {
                sb.append(section.contains("a=recvonly") || section.contains("a=inactive") ? "a=inactive" : "a=recvonly")
                        .append("\r\n");
            } else {
                String sent = ssrcLines(publisherOffer, kind);
                sb.append(sent.isEmpty() ? "a=inactive" : "a=sendonly").append("\r\n").append(sent);
            }
            for (String line : section.split("\r?\n")) {
                if (line.startsWith("a=rtpmap:")) {
                    sb.append(line).append("\r\n");
                }
            }
        }
        return sb.toString();
    }

    private static String ssrcLines(String sdp, String kind) {
        StringBuilder sb = new StringBuilder();
        boolean inKind = false;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                inKind = line.startsWith("m=" + kind + " ");
            } else if (inKind && (line.startsWith("a=ssrc:") || line.startsWith("a=ssrc-group:"))) {
                sb.append(line).append("\r\n");
            }
        }
        return sb.toString();
    }
}
