package hisense.phone.net;

import java.util.ArrayList;

/**
 * Reply to the conference member list: the user numbers of the members in the conference.
 */
public class RequestConferenceMemResult extends RequestResult {
    private ArrayList<String> confList;

    public ArrayList<String> getConfList() {
        return confList;
    }
}
