/*
 * Header names, header values and custom event subclass names for reading conference and SIP
 * registration events. EslEventManager joins the subclass names after CUSTOM to build its event
 * subscriptions.
 */
package hisense.phone.esl;

public class EventHeadKey {
   //Conference: add-member ; del-member ; start-talking ; stop-talking ;mute-member ; unmute-member
    public static final String  CONFERENCE_ACTION =  "Action";
    public static final String  CONFERENCE_NAME =   "Conference-Name";
    /**
     * Action header values for conference lifecycle events; Conference-Size carries the member
     * count header name.
     */
    public static final String ACTION_CONFERENCE_CREAT =   "conference-create";
    public static final String ACTION_CONFERENCE_DESTROY =   "conference-destroy";
    public static final String CONFERENCE_SIZE = "Conference-Size";
    public static final String ACTION_CONFERENCE_ADD_MEMBER =   "add-member";
    public static final String ACTION_CONFERENCE_DEL_MEMBER =   "del-member";
    public static final String ACTION_STOP_TALK =   "stop-talking";
    public static final String ACTION_START_TALK =   "start-talking";
    public static final String ACTION_MUTE =   "mute-member";
    public static final String ACTION_UNMUTE =   "unmute-member";
    /**
     * Header holding the caller's number in conference member events.
     */
    public static final String USER_NUMVER = "Caller-Caller-ID-Number";
    public static final String EVENT_SUBCLASS = "Event-Subclass";
    public static final String EVENT_NAME = "Event-Name";
    /**
     * Several of these constants share the same header text, so code comparing by value cannot
     * tell them apart.
     */
    public static final String STATE_ONLINE_FROM_USER =  "from-user";
    public static final String STATE_SIGNOUT_USERNAME =  "username";
    public static final String STATE_SIGNOUT_FROM_USER =  "from-user";
    public static final String STATE_REGISTER_USERNAME =  "username";
    public static final String STATE_REGISTER_FROM_USER =  "from-user";
    public static final String STATE_OFFLINE_USERNAME =   "username";
    public static final String STATE_OFFLINE_USER =   "user";
    //conference::maintenance
    public static final String EVENT_SUBCLASS_CONFERENCE = "conference::maintenance";
    //sofia::pre_register
    public static final String EVENT_SUBCLASS_ONLINE = "sofia::pre_register";
     //sofia::expire
    public static final String EVENT_SUBCLASS_OFFLINE = "sofia::expire";
     //sofia::unregister
    public static final String EVENT_SUBCLASS_SIGNOUT = "sofia::unregister";
    //sofia::register
    public static final String EVENT_SUBCLASS_REGISTER = "sofia::register";
}
