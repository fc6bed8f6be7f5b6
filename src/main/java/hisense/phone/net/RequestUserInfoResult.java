/*
 * Carries the reply to a user-info request: a result string, a message and one MemberBean, read
 * and written through plain accessors with no checks.
 */
package hisense.phone.net;

public class RequestUserInfoResult {
    private String result;
    private MemberBean userInfo;
    private String msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returns null until setUserInfo is called, as the field has no other initial value.
     */
    public MemberBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(MemberBean userInfo) {
        this.userInfo = userInfo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "RequestUserInfoResult{" +
                "result='" + result + '\'' +
                ", userInfo=" + userInfo +
                ", msg='" + msg + '\'' +
                '}';
    }
}
