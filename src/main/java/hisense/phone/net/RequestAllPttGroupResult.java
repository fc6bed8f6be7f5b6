package hisense.phone.net;

import java.util.ArrayList;

/**
 * Reply to the PTT group list requests: the groups.
 */
public class RequestAllPttGroupResult extends RequestResult {
    private ArrayList<CallGroupBean> pttGroupList;

    public ArrayList<CallGroupBean> getPttGroupList() {
        return pttGroupList;
    }
}
