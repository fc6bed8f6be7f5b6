package hisense.phone.net;

/**
 * A user of the dispatch server, as user info and member lists give it. status "21" is speaking
 * in a conference, "22" muted, "90" online.
 */
public class MemberBean {
    private String userNum;
    private String userName;
    private String level;
    private String type;
    private String status;
    private String audioRecord;
    private String videoRecord;

    public String getUserNum() {
        return userNum;
    }

    public String getUserName() {
        return userName;
    }

    public String getLevel() {
        return level;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getAudioRecord() {
        return audioRecord;
    }

    public String getVideoRecord() {
        return videoRecord;
    }
}
