package hisense.phone.freeswitch.esl.client;

import hisense.phone.freeswitch.esl.client.transport.event.EslEvent;

/**
 * Part of the FreeSWITCH event-socket client stand-in (the renamed esl client is not served):
 * receives the events the connection subscribed to, on the client's event thread.
 */
public interface IEslEventListener {
    void eventReceived(EslEvent event);

    /** A BACKGROUND_JOB event: the result of an api command sent with sendAsyncApiCommand. */
    void backgroundJobResultReceived(EslEvent event);
}
