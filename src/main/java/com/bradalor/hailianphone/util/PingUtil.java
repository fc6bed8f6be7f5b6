/*
 * Checks whether a host is reachable by running the system ping command as a child process. The
 * outcome depends only on the command's exit status. Output is read fully and logged before
 * waiting, and the process is destroyed on every path.
 */
package com.bradalor.hailianphone.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingUtil {
    private static final String TAG = "PingUtil";

    public static boolean ping(String ip){

        Process p = null;
        String result = null;
        try {
            // Sends 3 echo requests with a 100-second deadline; the host string is appended to the
            // command as given.
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // Draining stdout before waitFor keeps the child from blocking on a full output pipe.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }

            Logger.d(TAG, "ping2 ------ping----- result content : " + stringBuffer.toString());

            // ping的状态
            int status = p.waitFor();
            // Exit code 0 is the only success; a nonzero code, an IOException or an interrupt all
            // yield false.
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";

                return false;
            }
        } catch (IOException e) {
            result = "IOException";
            return false;
        } catch (InterruptedException e) {
            result = "InterruptedException";
            return false;
        } finally {
            if (p != null){
                p.destroy();
            }
            Logger.d(TAG, "ping 2result = " + result);

        }
    }

    /**
     * Returns 1 if the line holds a time in ms, whitespace and a TTL field, such as "12ms TTL=64",
     * ignoring case; otherwise returns 0.
     */
    private static int getCheckResult(String line) {
        Logger.i(TAG, "getCheckResult"+ line);
        Pattern pattern = Pattern.compile("(\\d+ms)(\\s+)(TTL=\\d+)",Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(line);
        while (matcher.find()) {
            return 1;
        }
        return 0;
    }
}
