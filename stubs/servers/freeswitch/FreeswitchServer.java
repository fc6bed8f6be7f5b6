package servers.freeswitch;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in of FreeSWITCH (a telephony host program, not rebuilt here): it speaks the event
 * socket's text protocol on 127.0.0.1 so the app's event-socket client has a server. It asks for
 * the password, answers "api" and "bgapi" commands about the conferences it holds in memory
 * ("conference NAME list|kick ID|hup ID", "chat sip|from|to|text|type"), and sends
 * conference::maintenance events (conference-create, add-member, kick-member, del-member,
 * conference-destroy) to the connections that subscribed with "event plain", honouring "filter"
 * and "noevents". Members join through {@link #join}, as a phone dialling into the conference
 * would, and leave through {@link #leave} or {@link #end} (the dispatch server hanging them up).
 */
public final class FreeswitchServer implements Closeable {
    private final String password;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** conference name -> its members in joining order */
    private final Map<String, List<Member>> conferences = new LinkedHashMap<>();
    private int nextMemberId = 1;
    private ServerSocket serverSocket;

    public FreeswitchServer(String password) {
        this.password = password;
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Connection c = new Connection(serverSocket.accept());
                        connections.add(c);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                c.serve();
                            }
                        }, "freeswitch-esl-connection");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "freeswitch-esl-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    /** A caller (number, display name) enters the conference; returns its member id. */
    public int join(String conference, String number, String name) {
        Member m;
        boolean created;
        synchronized (this) {
            m = new Member(nextMemberId++, number, name);
            List<Member> members = conferences.get(conference);
            created = members == null;
            if (created) {
                members = new ArrayList<>();
                conferences.put(conference, members);
            }
            members.add(m);
        }
        if (created) {
            fire(conference, "conference-create", null);
        }
        fire(conference, "add-member", m);
        return m.id;
    }

    /** The member with this number is hung up; false when no such member is in the conference. */
    public boolean leave(String conference, String number) {
        for (Member m : members(conference)) {
            if (m.number.equals(number)) {
                return hangUp(conference, m, false);
            }
        }
        return false;
    }

    /** Every member is hung up, which ends the conference. */
    public void end(String conference) {
        for (Member m : members(conference)) {
            hangUp(conference, m, false);
        }
    }

    private synchronized List<Member> members(String conference) {
        List<Member> members = conferences.get(conference);
        return members == null ? new ArrayList<Member>() : new ArrayList<>(members);
    }

    /** Takes the member out, firing its events; the last one out destroys the conference. */
    private boolean hangUp(String conference, Member m, boolean kicked) {
        boolean destroyed;
        synchronized (this) {
            List<Member> members = conferences.get(conference);
            if (members == null || !members.remove(m)) {
                return false;
            }
            destroyed = members.isEmpty();
            if (destroyed) {
                conferences.remove(conference);
            }
        }
        if (kicked) {
            fire(conference, "kick-member", m);
        }
        fire(conference, "del-member", m);
        if (destroyed) {
            fire(conference, "conference-destroy", null);
        }
        return true;
    }

    /** True while some connection is subscribed to this CUSTOM subclass (or to ALL events). */
    public boolean isSubscribed(String subclass) {
        for (Connection c : connections) {
            if (c.events.contains("ALL") || c.events.contains(subclass)) {
                return true;
            }
        }
        return false;
    }

    private void fire(String conference, String action, Member m) {
        Map<String, String> event = new LinkedHashMap<>();
        event.put("Event-Name", "CUSTOM");
        event.put("Event-Subclass", "conference::maintenance");
        event.put("Conference-Name", conference);
        event.put("Conference-Size", String.valueOf(size(conference)));
        if (m != null) {
            event.put("Unique-ID", m.uuid);
            event.put("Member-ID", String.valueOf(m.id));
            event.put("Caller-Caller-ID-Name", m.name);
            event.put("Caller-Caller-ID-Number", m.number);
        }
        event.put("Action", action);
        for (Connection c : connections) {
            c.offer(event);
        }
    }

    private synchronized int size(String conference) {
        List<Member> members = conferences.get(conference);
        return members == null ? 0 : members.size();
    }

    /** Output of an api command, as FreeSWITCH prints it. */
    private String api(String command, String args) {
        String[] argv = args.trim().isEmpty() ? new String[0] : args.trim().split("\\s+");
        if ("conference".equals(command)) {
            return conference(argv);
        }
        if ("chat".equals(command)) {
            // proto|from|to|message|type
            String[] parts = args.trim().split("\\|");
            return parts.length >= 4 && "sip".equals(parts[0]) ? "Sent\n" : "Error! Message Not Sent\n";
        }
        return "-ERR " + command + " Command not found!\n";
    }

    private String conference(String[] argv) {
        if (argv.length < 2) {
            return "-ERR Usage: conference <name> <command> [args]\n";
        }
        String name = argv[0];
        String action = argv[1];
        Member removed = null;
        StringBuilder out = new StringBuilder();
        synchronized (this) {
            List<Member> members = conferences.get(name);
            if (members == null) {
                return "-ERR Conference " + name + " not found\n";
            }
            if ("list".equals(action)) {
                for (Member m : members) {
                    // id;channel;uuid;caller id name;caller id number;flags;volume in;volume out;energy
                    out.append(m.id).append(';').append("sofia/internal/").append(m.number).append("@127.0.0.1;")
                            .append(m.uuid).append(';').append(m.name).append(';').append(m.number)
                            .append(";hear|speak;0;0;100\n");
                }
                return out.toString();
            }
            if (!"kick".equals(action) && !"hup".equals(action)) {
                return "-ERR Unknown conference command " + action + "\n";
            }
            for (Member m : members) {
                if (argv.length > 2 && String.valueOf(m.id).equals(argv[2])) {
                    removed = m;
                }
            }
        }
        if (removed == null || !hangUp(name, removed, "kick".equals(action))) {
            return "-ERR Non-Existant ID " + (argv.length > 2 ? argv[2] : "") + "\n";
        }
        return "OK " + ("kick".equals(action) ? "kicked " : "hup ") + removed.id + "\n";
    }

    private static final class Member {
        final int id;
        final String number;
        final String name;
        final String uuid = UUID.randomUUID().toString();

        Member(int id, String number, String name) {
            this.id = id;
            this.number = number;
            this.name = name;
        }
    }

    /** One event-socket connection: its login state, subscriptions and filters. */
    private final class Connection {
        private final Socket socket;
        private final OutputStream out;
        final Set<String> events = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        private final Map<String, Set<String>> filters = new HashMap<>();
        private boolean authenticated;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void serve() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                write("Content-Type: auth/request\n\n");
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    // a command is its first line; skip any further header lines up to the blank line
                    String header;
                    while ((header = in.readLine()) != null && !header.isEmpty()) {
                        // commands sent here carry no headers
                    }
                    if (!handle(line.trim())) {
                        break;
                    }
                }
            } catch (IOException e) {
                // client gone
            } finally {
                close();
            }
        }

        /** Handles one command; false when the connection is to end. */
        private boolean handle(String command) throws IOException {
            String verb = command.split(" ", 2)[0];
            String rest = command.length() > verb.length() ? command.substring(verb.length() + 1) : "";
            if (!authenticated) {
                if ("auth".equals(verb) && password.equals(rest)) {
                    authenticated = true;
                    reply("+OK accepted");
                    return true;
                }
                reply("-ERR invalid");
                disconnect();
                return false;
            }
            if ("api".equals(verb) || "bgapi".equals(verb)) {
                String[] split = rest.split(" ", 2);
                String output = api(split[0], split.length > 1 ? split[1] : "");
                if ("api".equals(verb)) {
                    byte[] body = output.getBytes(StandardCharsets.UTF_8);
                    write("Content-Type: api/response\nContent-Length: " + body.length + "\n\n" + output);
                } else {
                    String job = UUID.randomUUID().toString();
                    write("Content-Type: command/reply\nReply-Text: +OK Job-UUID: " + job + "\nJob-UUID: " + job + "\n\n");
                    Map<String, String> event = new LinkedHashMap<>();
                    event.put("Event-Name", "BACKGROUND_JOB");
                    event.put("Job-UUID", job);
                    event.put("Job-Command", split[0]);
                    offer(event, output);
                }
            } else if ("event".equals(verb)) {
                for (String name : rest.split("\\s+")) {
                    if (!"plain".equals(name) && !"CUSTOM".equals(name)) {
                        events.add(name);
                    }
                }
                reply("+OK event listener enabled plain");
            } else if ("noevents".equals(verb)) {
                events.clear();
                reply("+OK no longer listening for events");
            } else if ("filter".equals(verb)) {
                String[] f = rest.split(" ", 3);
                synchronized (this) {
                    if ("delete".equals(f[0]) && f.length == 3) {
                        Set<String> values = filters.get(f[1]);
                        if (values != null) {
                            values.remove(f[2]);
                        }
                        reply("+OK filter deleted. [" + f[1] + "]=[" + f[2] + "]");
                    } else if (f.length >= 2) {
                        String value = rest.substring(f[0].length() + 1);
                        if (!filters.containsKey(f[0])) {
                            filters.put(f[0], new HashSet<String>());
                        }
                        filters.get(f[0]).add(value);
                        reply("+OK filter added. [" + f[0] + "]=[" + value + "]");
                    } else {
                        reply("-ERR invalid filter");
                    }
                }
            } else if ("exit".equals(verb)) {
                reply("+OK bye");
                disconnect();
                return false;
            } else {
                reply("-ERR command not found");
            }
            return true;
        }

        /** Sends the event when this connection subscribed to it and it passes the filters. */
        void offer(Map<String, String> event) {
            offer(event, null);
        }

        private void offer(Map<String, String> event, String body) {
            synchronized (this) {
                String name = "CUSTOM".equals(event.get("Event-Name")) ? event.get("Event-Subclass") : event.get("Event-Name");
                if (!events.contains("ALL") && !events.contains(name)) {
                    return;
                }
                if (!passesFilters(event)) {
                    return;
                }
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> h : event.entrySet()) {
                text.append(h.getKey()).append(": ").append(encode(h.getValue())).append('\n');
            }
            if (body != null) {
                text.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\n\n").append(body);
            } else {
                text.append('\n');
            }
            byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
            try {
                write("Content-Length: " + bytes.length + "\nContent-Type: text/event-plain\n\n" + text);
            } catch (IOException e) {
                close();
            }
        }

        private boolean passesFilters(Map<String, String> event) {
            if (filters.isEmpty()) {
                return true;
            }
            for (Map.Entry<String, Set<String>> f : filters.entrySet()) {
                if (f.getValue().contains(event.get(f.getKey()))) {
                    return true;
                }
            }
            return false;
        }

        private void reply(String text) throws IOException {
            write("Content-Type: command/reply\nReply-Text: " + text + "\n\n");
        }

        private void disconnect() throws IOException {
            String notice = "Disconnected, goodbye.\nSee you at ClueCon! http://www.cluecon.com/\n";
            write("Content-Type: text/disconnect-notice\nContent-Length: " + notice.length() + "\n\n" + notice);
        }

        private void write(String text) throws IOException {
            synchronized (out) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
