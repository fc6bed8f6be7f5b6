package hisense.phone.freeswitch.esl.client;

/**
 * Part of the FreeSWITCH event-socket client stand-in: told when the server ends the connection.
 */
public interface IEslDisconListener {
    void eslDisConnected();
}
