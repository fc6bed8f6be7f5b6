package hisense.phone.freeswitch.esl.client.inbound;

/**
 * Part of the FreeSWITCH event-socket client stand-in: the server could not be reached, or it
 * refused the password.
 */
public class InboundConnectionFailure extends Exception {
    public InboundConnectionFailure(String message) {
        super(message);
    }

    public InboundConnectionFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
