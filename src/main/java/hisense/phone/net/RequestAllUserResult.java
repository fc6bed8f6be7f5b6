package hisense.phone.net;

import java.util.ArrayList;

/**
 * Reply to the user list requests: the users.
 */
public class RequestAllUserResult extends RequestResult {
    private ArrayList<MemberBean> userList;

    public ArrayList<MemberBean> getUserList() {
        return userList;
    }
}
