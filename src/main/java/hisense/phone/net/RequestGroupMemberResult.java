package hisense.phone.net;

import java.util.ArrayList;

/**
 * Reply to the member list of a PTT group: the members.
 */
public class RequestGroupMemberResult extends RequestResult {
    private ArrayList<MemberBean> memberList;

    public ArrayList<MemberBean> getMemberList() {
        return memberList;
    }
}
