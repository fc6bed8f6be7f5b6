package hisense.phone.freeswitch.esl.client.transport.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the FreeSWITCH event-socket client stand-in: one message of the text protocol, its
 * "Name: value" headers and the lines of its body (Content-Length bytes after the blank line).
 */
public class EslMessage {
    private final Map<String, String> headers;
    private final List<String> bodyLines;

    public EslMessage(Map<String, String> headers, String body) {
        this.headers = Collections.unmodifiableMap(headers);
        List<String> lines = new ArrayList<>();
        if (body != null && !body.isEmpty()) {
            for (String line : body.split("\n")) {
                lines.add(line);
            }
        }
        this.bodyLines = Collections.unmodifiableList(lines);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getHeaderValue(String name) {
        return headers.get(name);
    }

    public String getContentType() {
        return headers.get("Content-Type");
    }

    public List<String> getBodyLines() {
        return bodyLines;
    }

    @Override
    public String toString() {
        return "EslMessage: contentType=[" + getContentType() + "] headers=" + headers.size()
                + ", body=" + bodyLines.size() + " lines.";
    }
}
