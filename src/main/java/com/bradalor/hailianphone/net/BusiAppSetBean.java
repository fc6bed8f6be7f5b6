/*
 * Holds a flat set of settings as String fields, each read and written through a getter and setter
 * that pass the value through unchanged. No method validates, trims, converts or copies anything,
 * so a value comes back exactly as set, and an unset field reads as null. ttsalarm is reachable
 * through two accessor pairs, so those pairs are not independent. The class keeps no other state
 * and needs no call order.
 */
package com.bradalor.hailianphone.net;

/**
 * There is no explicit constructor, so the implicit public no-argument one is used, and with no
 * field initialisers every field starts as null.
 */
public class BusiAppSetBean {

    /**
     * Both are kept as plain strings; nothing here parses or checks their content, so a malformed
     * value is stored as given.
     */
    private String webipcheck;
    private String webportcheck;

    /**
     * The accessors come before the field they use; Java lets methods refer to fields declared
     * later, so moving declarations does not change behaviour.
     */
    public String getRaillocatecircle() {
	return raillocatecircle;
    }

    public void setRaillocatecircle(String raillocatecircle) {
	this.raillocatecircle = raillocatecircle;
    }


    private String raillocatecircle;
    /**
     * Even fields such as locinterval or framerate are Strings. A caller that needs a number must
     * parse it, and Integer.parseInt throws NumberFormatException for null or "", so a field never
     * set fails that conversion.
     */
    private String sipSynctime;
    private String videocode;
    private String coderate;
    private String framerate;
    private String infrared;
    private String pack;
    private String resolution;
    private String rotate;
    /**
     * The call-prefixed fields sit beside the unprefixed ones, such as videocode and
     * callvideocode, but are separate; setting one never changes the other.
     */
    private String callaudiocode;
    private String callvideocode;
    private String callcoderate;
    private String callframerate;
    private String callinfrared;
    private String callresolution;
    private String callrotate;
    private String callvideocamera;
    private String picinterval;
    private String picresolution;
    private String watermark;
    private String ttsenable;
    private String pttenable;
    private String pttenter;
    private String locflag;
    private String locinterval;
    private String collecttime;
    private String sosterm;
    private String sosnotify;
    private String platnotify;
    private String locbandflag;
    private String platnotifycnt;
    private String ptttrans;
    private String sosnotifycnt;
    private String sostermcnt;
    /**
     * Backed by two accessor pairs, getTtsalarm/setTtsalarm and getTtslarm/setTtslarm, so a write
     * through either one is seen by both getters.
     */
    private String ttsalarm;
    private String forceupload;
    private String recalarmtime;


    private String recendtime;
    private String vehiclematch;
    private String audiocode;
    private String loctype;
    private String locprecision;
    private String locdistance;
    private String locstaydistance;
    private String locstayinterval;
    private String locattendflag;
    /**
     * The face settings, including facedetectvalue1 to facedetectvalue3, are separate fields
     * rather than an array, so each has its own getter and setter.
     */
    private String facedetect;
    private String facematch;

    private String facedetectvoice;
    private String facematchvoice;
    private String facepicture;
    private String facedetecttime;
    private String faceidentitytime;
    private String facefuzzydetect;
    private String facedetectvalue1;
    private String facedetectvalue2;
    private String facedetectvalue3;
    private String facethreshold;

    private String locstaymaxlevel;


    private String recordbitrate;

    private String recordformat;
    private String antishake;
    private String distortion;
    private String recordtime;


    private String platmonmute;
    private String picshoot;


    /**
     * localrecord and calllocalrecord are stored apart, and setting one leaves the other as it
     * was.
     */
    private String localrecord;
    private String calllocalrecord;
    private String storepic;
    private String storeaudio;
    private String storevideo;

    private String recogflag;

    private String wifiupload;
    /**
     * videoautoanswer is declared below its accessors; as with raillocatecircle, the position has
     * no effect.
     */
    private String audioautoanswer;

    public String getAudioautoanswer() {
	return audioautoanswer;
    }

    public void setAudioautoanswer(String audioautoanswer) {
	this.audioautoanswer = audioautoanswer;
    }

    public String getVideoautoanswer() {
	return videoautoanswer;
    }

    public void setVideoautoanswer(String videoautoanswer) {
	this.videoautoanswer = videoautoanswer;
    }

    private String videoautoanswer;
    public String getRecordtime() {
	return recordtime;
    }

    public void setRecordtime(String recordtime) {
	this.recordtime = recordtime;
    }

    /**
     * The capital S in the accessor name still gives the bean property name sipSynctime, matching
     * the field, for tools that find properties through getters.
     */
    public String getSipSynctime() {
	return sipSynctime;
    }

    public void setSipSynctime(String sipSynctime) {
	this.sipSynctime = sipSynctime;
    }

    public String getRecordformat() {
	return recordformat;
    }

    public void setRecordformat(String recordformat) {
	this.recordformat = recordformat;
    }

    public String getRecordbitrate() {
	return recordbitrate;
    }

    public void setRecordbitrate(String recordbitrate) {
	this.recordbitrate = recordbitrate;
    }

    public String getDistortion() {
	return distortion;
    }

    public void setDistortion(String distortion) {
	this.distortion = distortion;
    }

    public String getAntishake() {
	return antishake;
    }

    public void setAntishake(String antishake) {
	this.antishake = antishake;
    }

    public String getStorepic() {
	return storepic;
    }

    public void setStorepic(String storepic) {
	this.storepic = storepic;
    }

    public String getStoreaudio() {
	return storeaudio;
    }

    public void setStoreaudio(String storeaudio) {
	this.storeaudio = storeaudio;
    }

    public String getStorevideo() {
	return storevideo;
    }

    public void setStorevideo(String storevideo) {
	this.storevideo = storevideo;
    }

    public String getWebipcheck() {
	return webipcheck;
    }

    public void setWebipcheck(String webipcheck) {
	this.webipcheck = webipcheck;
    }

    public String getWebportcheck() {
	return webportcheck;
    }

    public void setWebportcheck(String webportcheck) {
	this.webportcheck = webportcheck;
    }

    public String getTtsalarm() {
	return ttsalarm;
    }

    public void setTtsalarm(String ttsalarm) {
	this.ttsalarm = ttsalarm;
    }

    public String getRecalarmtime() {
	return recalarmtime;
    }

    public void setRecalarmtime(String recalarmtime) {
	this.recalarmtime = recalarmtime;
    }

    public String getRecendtime() {
	return recendtime;
    }

    public void setRecendtime(String recendtime) {
	this.recendtime = recendtime;
    }

    public String getLocbandflag() {
	return locbandflag;
    }

    public void setLocbandflag(String locbandflag) {
	this.locbandflag = locbandflag;
    }

    /**
     * Returns the same field as getTtsalarm. For example, setTtslarm("1") followed by
     * getTtsalarm() gives "1". A mapper that finds properties through getters would see both
     * ttsalarm and ttslarm, and whichever it sets later replaces the other.
     */
    public String getTtslarm() {
	return ttsalarm;
    }

    /**
     * Overwrites ttsalarm, including any value stored earlier through setTtsalarm.
     */
    public void setTtslarm(String ttslarm) {
	this.ttsalarm = ttslarm;
    }

    public String getForceupload() {
	return forceupload;
    }

    public void setForceupload(String forceupload) {
	this.forceupload = forceupload;
    }

    public String getVehiclematch() {
	return vehiclematch;
    }

    public void setVehiclematch(String vehiclematch) {
	this.vehiclematch = vehiclematch;
    }

    public String getPlatmonmute() {
	return platmonmute;
    }

    public void setPlatmonmute(String platmonmute) {
	this.platmonmute = platmonmute;
    }

    public String getPicshoot() {
	return picshoot;
    }

    public void setPicshoot(String picshoot) {
	this.picshoot = picshoot;
    }

    public String getLocstaymaxlevel() {
	return locstaymaxlevel;
    }

    public void setLocstaymaxlevel(String locstaymaxlevel) {
	this.locstaymaxlevel = locstaymaxlevel;
    }

    public String getPtttrans() {
	return ptttrans;
    }

    public void setPtttrans(String ptttrans) {
	this.ptttrans = ptttrans;
    }

    public String getRecogflag() {
	return recogflag;
    }

    public void setRecogflag(String recogflag) {
	this.recogflag = recogflag;
    }

    public String getCollecttime() {
	return collecttime;
    }

    public void setCollecttime(String collecttime) {
	this.collecttime = collecttime;
    }

    public String getLocdistance() {
	return locdistance;
    }

    public void setLocdistance(String locdistance) {
	this.locdistance = locdistance;
    }

    public String getLocstaydistance() {
	return locstaydistance;
    }

    public void setLocstaydistance(String locstaydistance) {
	this.locstaydistance = locstaydistance;
    }

    public String getLocstayinterval() {
	return locstayinterval;
    }

    public void setLocstayinterval(String locstayinterval) {
	this.locstayinterval = locstayinterval;
    }

    public String getLocattendflag() {
	return locattendflag;
    }

    public void setLocattendflag(String locattendflag) {
	this.locattendflag = locattendflag;
    }

    public String getFacedetect() {
	return facedetect;
    }

    public void setFacedetect(String facedetect) {
	this.facedetect = facedetect;
    }

    public String getFacematch() {
	return facematch;
    }

    public void setFacematch(String facematch) {
	this.facematch = facematch;
    }

    public String getFacedetectvoice() {
	return facedetectvoice;
    }

    public void setFacedetectvoice(String facedetectvoice) {
	this.facedetectvoice = facedetectvoice;
    }

    public String getFacematchvoice() {
	return facematchvoice;
    }

    public void setFacematchvoice(String facematchvoice) {
	this.facematchvoice = facematchvoice;
    }

    public String getFacepicture() {
	return facepicture;
    }

    public void setFacepicture(String facepicture) {
	this.facepicture = facepicture;
    }

    /**
     * facedetecttime and faceidentitytime are distinct fields, each returned only by its own
     * getter.
     */
    public String getFacedetecttime() {
	return facedetecttime;
    }

    public void setFacedetecttime(String facedetecttime) {
	this.facedetecttime = facedetecttime;
    }

    public String getFaceidentitytime() {
	return faceidentitytime;
    }

    public void setFaceidentitytime(String faceidentitytime) {
	this.faceidentitytime = faceidentitytime;
    }

    public String getFacefuzzydetect() {
	return facefuzzydetect;
    }

    public void setFacefuzzydetect(String facefuzzydetect) {
	this.facefuzzydetect = facefuzzydetect;
    }

    public String getFacedetectvalue1() {
	return facedetectvalue1;
    }

    public void setFacedetectvalue1(String facedetectvalue1) {
	this.facedetectvalue1 = facedetectvalue1;
    }

    public String getFacedetectvalue2() {
	return facedetectvalue2;
    }

    public void setFacedetectvalue2(String facedetectvalue2) {
	this.facedetectvalue2 = facedetectvalue2;
    }

    public String getFacedetectvalue3() {
	return facedetectvalue3;
    }

    public void setFacedetectvalue3(String facedetectvalue3) {
	this.facedetectvalue3 = facedetectvalue3;
    }

    /**
     * Compared as strings, "10".compareTo("9") is negative, so numeric thresholds have to be
     * parsed before any ordering.
     */
    public String getFacethreshold() {
	return facethreshold;
    }

    public void setFacethreshold(String facethreshold) {
	this.facethreshold = facethreshold;
    }

    /**
     * pttenable, pttenter and ptttrans are three independent fields; setting one has no effect on
     * what the other two getters return.
     */
    public String getPttenable() {
	return pttenable;
    }

    public void setPttenable(String pttenable) {
	this.pttenable = pttenable;
    }

    public String getLocalrecord() {
	return localrecord;
    }

    public void setLocalrecord(String localrecord) {
	this.localrecord = localrecord;
    }

    public String getCalllocalrecord() {
	return calllocalrecord;
    }

    public void setCalllocalrecord(String calllocalrecord) {
	this.calllocalrecord = calllocalrecord;
    }

    public String getWifiupload() {
	return wifiupload;
    }

    public void setWifiupload(String wifiupload) {
	this.wifiupload = wifiupload;
    }

    /**
     * Counts are strings as well: "3".equals(getSosnotifycnt()) gives false rather than throwing
     * when the field is unset, while calling equals on the getter's result would throw
     * NullPointerException.
     */
    public String getSosnotifycnt() {
	return sosnotifycnt;
    }

    public void setSosnotifycnt(String sosnotifycnt) {
	this.sosnotifycnt = sosnotifycnt;
    }

    public String getSostermcnt() {
	return sostermcnt;
    }

    public void setSostermcnt(String sostermcnt) {
	this.sostermcnt = sostermcnt;
    }

    public String getPlatnotifycnt() {
	return platnotifycnt;
    }

    public void setPlatnotifycnt(String platnotifycnt) {
	this.platnotifycnt = platnotifycnt;
    }

    /**
     * Returns the stored reference itself; Strings are immutable, so a caller cannot change the
     * stored value through it.
     */
    public String getWatermark() {
	return watermark;
    }

    public void setWatermark(String watermark) {
	this.watermark = watermark;
    }

    public String getTtsenable() {
	return ttsenable;
    }

    public void setTtsenable(String ttsenable) {
	this.ttsenable = ttsenable;
    }

    public String getPttenter() {
	return pttenter;
    }

    public void setPttenter(String pttenter) {
	this.pttenter = pttenter;
    }


    /**
     * Separate from callaudiocode; the two can hold different values.
     */
    public String getAudiocode() {
	return audiocode;
    }

    public void setAudiocode(String audiocode) {
	this.audiocode = audiocode;
    }

    public String getVideocode() {
	return videocode;
    }

    public void setVideocode(String videocode) {
	this.videocode = videocode;
    }

    public String getCoderate() {
	return coderate;
    }

    public void setCoderate(String coderate) {
	this.coderate = coderate;
    }

    public String getFramerate() {
	return framerate;
    }

    public void setFramerate(String framerate) {
	this.framerate = framerate;
    }

    public String getInfrared() {
	return infrared;
    }

    public void setInfrared(String infrared) {
	this.infrared = infrared;
    }

    public String getPack() {
	return pack;
    }

    public void setPack(String pack) {
	this.pack = pack;
    }

    public String getResolution() {
	return resolution;
    }

    public void setResolution(String resolution) {
	this.resolution = resolution;
    }

    public String getRotate() {
	return rotate;
    }

    public void setRotate(String rotate) {
	this.rotate = rotate;
    }

    public String getCallaudiocode() {
	return callaudiocode;
    }

    public void setCallaudiocode(String callaudiocode) {
	this.callaudiocode = callaudiocode;
    }

    public String getCallvideocode() {
	return callvideocode;
    }

    public void setCallvideocode(String callvideocode) {
	this.callvideocode = callvideocode;
    }

    public String getCallcoderate() {
	return callcoderate;
    }

    public void setCallcoderate(String callcoderate) {
	this.callcoderate = callcoderate;
    }

    public String getCallframerate() {
	return callframerate;
    }

    public void setCallframerate(String callframerate) {
	this.callframerate = callframerate;
    }

    public String getCallinfrared() {
	return callinfrared;
    }

    public void setCallinfrared(String callinfrared) {
	this.callinfrared = callinfrared;
    }

    public String getCallresolution() {
	return callresolution;
    }

    public void setCallresolution(String callresolution) {
	this.callresolution = callresolution;
    }

    public String getCallrotate() {
	return callrotate;
    }

    public void setCallrotate(String callrotate) {
	this.callrotate = callrotate;
    }

    public String getCallvideocamera() {
	return callvideocamera;
    }

    public void setCallvideocamera(String callvideocamera) {
	this.callvideocamera = callvideocamera;
    }

    /**
     * picinterval and picresolution are stored without any link to picshoot or storepic.
     */
    public String getPicinterval() {
	return picinterval;
    }

    public void setPicinterval(String picinterval) {
	this.picinterval = picinterval;
    }

    public String getPicresolution() {
	return picresolution;
    }

    public void setPicresolution(String picresolution) {
	this.picresolution = picresolution;
    }

    public String getSosnotify() {
	return sosnotify;
    }

    public void setSosnotify(String sosnotify) {
	this.sosnotify = sosnotify;
    }

    public String getSosterm() {
	return sosterm;
    }

    public void setSosterm(String sosterm) {
	this.sosterm = sosterm;
    }

    public String getPlatnotify() {
	return platnotify;
    }

    public void setPlatnotify(String platnotify) {
	this.platnotify = platnotify;
    }

    /**
     * The loc-prefixed settings (locflag, locinterval, loctype, locprecision, locdistance,
     * locstaydistance, locstayinterval, locattendflag, locbandflag, locstaymaxlevel) are ten
     * separate fields; none is derived from another.
     */
    public String getLocflag() {
	return locflag;
    }

    public void setLocflag(String locflag) {
	this.locflag = locflag;
    }

    public String getLocinterval() {
	return locinterval;
    }

    public void setLocinterval(String locinterval) {
	this.locinterval = locinterval;
    }

    public String getLocprecision() {
	return locprecision;
    }

    public void setLocprecision(String locprecision) {
	this.locprecision = locprecision;
    }

    public String getLoctype() {
	return loctype;
    }

    /**
     * Like the other setters it returns void, so calls cannot be chained, and it accepts null or
     * "" without complaint.
     */
    public void setLoctype(String loctype) {
	this.loctype = loctype;
    }

}
