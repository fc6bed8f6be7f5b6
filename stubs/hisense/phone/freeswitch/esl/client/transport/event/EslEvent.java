package hisense.phone.freeswitch.esl.client.transport.event;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hisense.phone.freeswitch.esl.client.transport.message.EslMessage;

/**
 * Part of the FreeSWITCH event-socket client stand-in: an event in plain format. The body of a
 * text/event-plain message holds the event's "Name: url-encoded value" lines, a blank line, and
 * the event's own body when it has one.
 */
public class EslEvent {
    private final Map<String, String> eventHeaders = new LinkedHashMap<>();
    private final List<String> eventBodyLines = new ArrayList<>();

    public EslEvent(EslMessage message) {
        boolean inBody = false;
        for (String line : message.getBodyLines()) {
            if (inBody) {
                eventBodyLines.add(line);
            } else if (line.isEmpty()) {
                inBody = true;
            } else {
                int colon = line.indexOf(": ");
                if (colon > 0) {
                    eventHeaders.put(line.substring(0, colon), decode(line.substring(colon + 2)));
                }
            }
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    public String getEventName() {
        return eventHeaders.get("Event-Name");
    }

    public Map<String, String> getEventHeaders() {
        return Collections.unmodifiableMap(eventHeaders);
    }

    public List<String> getEventBodyLines() {
        return Collections.unmodifiableList(eventBodyLines);
    }

    @Override
    public String toString() {
        return "EslEvent: name=[" + getEventName() + "] headers=" + eventHeaders.size()
                + ", body=" + eventBodyLines.size() + " lines.";
    }
}
