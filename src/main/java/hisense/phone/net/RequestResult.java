package hisense.phone.net;

/**
 * Reply of the dispatch server to a command: result "000" means done; any other code means it
 * failed, and msg says why.
 */
public class RequestResult {
    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
