package hisense.phone.net;

/**
 * A PTT group the user monitors (listens in on), listed with the user's groups.
 */
public class CallMonitorBean {
    private String groupNum;
    private String groupName;

    public String getGroupNum() {
        return groupNum;
    }

    public String getGroupName() {
        return groupName;
    }
}
