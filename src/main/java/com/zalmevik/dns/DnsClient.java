/*
 * Wraps a native DNS resolver from the HiNetUtils library. The constructor stores a handle from
 * create(), and the static native methods take that handle to set options, query domains and fill
 * or clear a cache. dispose() zeroes the handle, after which HiCloudDnsClient's wrappers skip
 * native calls.
 */
package com.zalmevik.dns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DnsClient {

    public long nativeClient;

    static {
        System.loadLibrary("HiNetUtils");
    }
    public DnsClient() {
        this.nativeClient = create();
    }
    public void dispose() {
        if (nativeClient != 0) {
            nativeClient = 0;
        }
    }

    public native static int setOption(long nativeClient, int optionIdx, String value);
    public native static String query(long nativeClient, String domain, int qType);
    public native static int setCache(long nativeClient, String domain, String ip,
                               int expiredTime);
    public native static int clearCache(long nativeClient);
    private native static long create();

    // judge whether the input is an ipv4 address
    public boolean isIpV4Address(String ip){
        boolean flag = false;
        try{
            String regex = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)";
            Pattern r = Pattern.compile(regex);
            Matcher matcher = r.matcher(ip);
            if(matcher.matches()){
                flag = true;
                for(int i = 0; i<matcher.groupCount(); i++){
                    int intValue = Integer.parseInt(matcher.group(i+1));
                    if(intValue > 255 || intValue < 0) {
                        flag = false;
                        break;
                    }
                }
            }else{
                flag = false;
            }
        }catch(Exception e){
            // A null input, or a digit run too long for an int, throws and ends up here as false.
            flag = false;
        }
        return flag;
    }
}
