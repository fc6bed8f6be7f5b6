package hisense.phone.net;

/**
 * Reply to the call record (CDR) requests.
 */
public class RequestCallRecordsResult extends RequestResult {
}
