package hisense.phone.freeswitch.esl.client.inbound;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import hisense.phone.freeswitch.esl.client.IEslDisconListener;
import hisense.phone.freeswitch.esl.client.IEslEventListener;
import hisense.phone.freeswitch.esl.client.transport.event.EslEvent;
import hisense.phone.freeswitch.esl.client.transport.message.EslMessage;

/**
 * Stand-in of the renamed FreeSWITCH event-socket client (not served by any repository): an
 * inbound client of the event socket's text protocol on a plain socket. It connects, answers the
 * server's auth/request with the password, then sends one command at a time ("api", "bgapi",
 * "event plain", "noevents", "filter", "exit", each ended by a blank line) and waits for its
 * command/reply or api/response. A reader thread takes every message off the socket; events
 * (text/event-plain) go to the listeners on one event thread, in order.
 */
public class Client {
    private static final EslMessage DISCONNECTED = new EslMessage(new LinkedHashMap<String, String>(), null);

    private final List<IEslEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService eventExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EslClient-events");
            t.setDaemon(true);
            return t;
        }
    });
    private final BlockingQueue<EslMessage> replies = new LinkedBlockingQueue<>();
    private volatile Socket socket;
    private volatile boolean authenticated;
    private volatile boolean closing;
    private volatile IEslDisconListener disconListener;
    private OutputStream out;

    public boolean canSend() {
        Socket s = socket;
        return s != null && !s.isClosed() && authenticated;
    }

    public void addEventListener(IEslEventListener listener) {
        if (listener != null) {
            eventListeners.add(listener);
        }
    }

    public void removeEventListener(IEslEventListener listener) {
        eventListeners.remove(listener);
    }

    public void setEslDisconnectedListener(IEslDisconListener listener) {
        disconListener = listener;
    }

    /**
     * Connects and authenticates; throws InboundConnectionFailure when the server can't be
     * reached, doesn't ask for auth within timeoutSeconds, or refuses the password.
     */
    public synchronized void connect(String host, int port, String password, int timeoutSeconds)
            throws InboundConnectionFailure {
        if (canSend()) {
            close();
        }
        closing = false;
        authenticated = false;
        replies.clear();
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), timeoutSeconds * 1000);
            out = s.getOutputStream();
            socket = s;
            final InputStream in = new BufferedInputStream(s.getInputStream());
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(s, in);
                }
            }, "EslClient-reader");
            reader.setDaemon(true);
            reader.start();
            EslMessage request = replies.poll(timeoutSeconds, TimeUnit.SECONDS);
            if (request == null || !"auth/request".equals(request.getContentType())) {
                throw new InboundConnectionFailure("No auth/request from [" + host + ":" + port + "]");
            }
        } catch (IOException e) {
            closeSocket();
            throw new InboundConnectionFailure("Failed to connect to [" + host + ":" + port + "]", e);
        } catch (InterruptedException e) {
            closeSocket();
            Thread.currentThread().interrupt();
            throw new InboundConnectionFailure("Interrupted while connecting to [" + host + ":" + port + "]", e);
        } catch (InboundConnectionFailure e) {
            closeSocket();
            throw e;
        }
        String replyText;
        try {
            replyText = send("auth " + password).getHeaderValue("Reply-Text");
        } catch (IllegalStateException e) {
            closeSocket();
            throw new InboundConnectionFailure("Connection closed during authentication", e);
        }
        if (replyText == null || !replyText.startsWith("+OK")) {
            closeSocket();
            throw new InboundConnectionFailure("Authentication failed: " + replyText);
        }
        authenticated = true;
    }

    /** Runs "api command arg" and returns the api/response; its body lines are the output. */
    public EslMessage sendSyncApiCommand(String command, String arg) {
        checkConnected();
        return send(line("api", command, arg));
    }

    /** Runs "bgapi command arg"; the result comes later as a BACKGROUND_JOB event. Returns the Job-UUID. */
    public String sendAsyncApiCommand(String command, String arg) {
        checkConnected();
        return send(line("bgapi", command, arg)).getHeaderValue("Job-UUID");
    }

    public EslMessage setEventSubscriptions(String format, String events) {
        if (!"plain".equals(format)) {
            throw new IllegalStateException("Only 'plain' event format is supported at present");
        }
        checkConnected();
        return send("event " + format + " " + events);
    }

    public EslMessage cancelEventSubscriptions() {
        checkConnected();
        return send("noevents");
    }

    public EslMessage addEventFilter(String eventHeader, String valueToFilter) {
        checkConnected();
        return send(line("filter", eventHeader, valueToFilter));
    }

    public EslMessage deleteEventFilter(String eventHeader, String valueToFilter) {
        checkConnected();
        return send(line("filter delete", eventHeader, valueToFilter));
    }

    /** Says "exit" and closes the socket; the disconnect listener is not told. */
    public void close() {
        checkConnected();
        closing = true;
        try {
            send("exit");
        } finally {
            closeSocket();
            authenticated = false;
        }
    }

    private static String line(String verb, String command, String arg) {
        StringBuilder sb = new StringBuilder(verb).append(' ').append(command);
        if (arg != null && !arg.isEmpty()) {
            sb.append(' ').append(arg);
        }
        return sb.toString();
    }

    private void checkConnected() {
        if (!canSend()) {
            throw new IllegalStateException("Not connected to FreeSWITCH Event Socket");
        }
    }

    private synchronized EslMessage send(String command) {
        try {
            out.write((command + "\n\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            EslMessage reply = replies.take();
            if (reply == DISCONNECTED) {
                throw new IllegalStateException("Connection closed before the reply to: " + command);
            }
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException("Failed to send: " + command, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted waiting for the reply to: " + command, e);
        }
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void readLoop(Socket s, InputStream in) {
        try {
            EslMessage message;
            while ((message = readMessage(in)) != null) {
                if ("text/event-plain".equals(message.getContentType())) {
                    dispatch(new EslEvent(message));
                } else if (!"text/disconnect-notice".equals(message.getContentType())) {
                    replies.add(message);
                }
            }
        } catch (IOException e) {
            // the connection is gone either way
        }
        authenticated = false;
        replies.add(DISCONNECTED);
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
        final IEslDisconListener listener = disconListener;
        if (!closing && listener != null) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.eslDisConnected();
                }
            });
        }
    }

    private void dispatch(final EslEvent event) {
        final boolean backgroundJob = "BACKGROUND_JOB".equals(event.getEventName());
        for (final IEslEventListener listener : eventListeners) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (backgroundJob) {
                        listener.backgroundJobResultReceived(event);
                    } else {
                        listener.eventReceived(event);
                    }
                }
            });
        }
    }

    /** One message: header lines up to a blank line, then Content-Length bytes of body; null at end of stream. */
    private static EslMessage readMessage(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null) {
            if (line.isEmpty()) {
                if (headers.isEmpty()) {
                    continue;
                }
                break;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        if (line == null) {
            return null;
        }
        String length = headers.get("Content-Length");
        String body = null;
        if (length != null) {
            byte[] bytes = new byte[Integer.parseInt(length)];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            body = new String(bytes, StandardCharsets.UTF_8);
        }
        return new EslMessage(headers, body);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                return line.toString("UTF-8");
            }
            line.write(b);
        }
        return line.size() > 0 ? line.toString("UTF-8") : null;
    }
}
