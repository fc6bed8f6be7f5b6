/*
 * Sends URL-encoded form posts over HTTP or, when the saved setting asks for it, over HTTPS
 * checked against one bundled CA certificate, and returns the body of a 200 reply or "-1". doPost
 * builds a fresh client for each call and registers the https scheme from getKeyStore. It then
 * takes its request from doConnection, which rewrites the shared static httpRequestPost, so both
 * steps run under the class lock. getString and getEmoji work as a pair: the first writes selected
 * chars as brace-wrapped hex, and the second turns such tokens back into chars.
 */
package com.bradalor.hailianphone.util;

import com.bradalor.hailianphone.cache.ContextUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

    private final static String TAG = "HttpUtils";
    private static HttpPost httpRequestPost = null;
    private static HttpParams params = null;
    private static final String CLIENT_TRUST_MANAGER = "X509";
    private static final String CLIENT_AGREEMENT = "TLS";

    /**
     * Any status other than 200, and any exception, leaves "-1" as the result. The client is shut
     * down in finally, so no client is reused between calls.
     */
    public static String doPost(String url, List<BasicNameValuePair> params) {
        String responseStr = "-1";
        Logger.d(TAG, "[HttpUtils doPost] [BDAbstractLocationListener] KeepAliveReceiver url = " + url);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            if (SPSettingUtils.getUseHttps(ContextUtil.get())) {
                KeyStore trustStore = getKeyStore();
                SSLSocketFactory sf = new SSLSocketFactory(trustStore);
                Scheme https = new Scheme("https", sf, 443);
                httpClient.getConnectionManager().getSchemeRegistry().register(https);
            }
            // This must run before setEntity. It replaces the static httpRequestPost, which is
            // copied under the class lock into the request that the next lines fill and execute.
            HttpPost request;
            synchronized (HttpUtils.class) {
                doConnection(url);
                request = httpRequestPost;
            }
            // params here is the method argument, which hides the static field of the same name.
            // Pairs are encoded as UTF-8, so ("a", "b c") becomes a=b+c.
            UrlEncodedFormEntity mUrlEncodeFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
            Logger.d(TAG, "[HttpUtils mUrlEncodeFormEntity]  = " + params.toString());
            request.setEntity(mUrlEncodeFormEntity);
            HttpResponse httpResponse = httpClient.execute(request);

            int ret = httpResponse.getStatusLine().getStatusCode();
            Logger.d(TAG, "[HttpUtils doPost] ret = " + ret);
            if (HttpURLConnection.HTTP_OK == ret) {
                responseStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            }
            Logger.d("Location", "[HttpUtils doPost] [Location] responseStr = " + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "[HttpUtils doPost] e = " + e.toString());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return responseStr;
    }


    /**
     * If building the request throws, httpRequestPost becomes null; setEntity in doPost then
     * throws and the post returns "-1". Timeouts are in milliseconds: 6000 to get a connection
     * from the manager, 10000 to connect, and 15000 to wait between reads.
     */
    public static synchronized void doConnection(String url) {
        try {
            httpRequestPost = new HttpPost(url);
            params = new BasicHttpParams();
            ConnManagerParams.setTimeout(params, 6000);
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            httpRequestPost.setParams(params);
        } catch (Exception e) {
            httpRequestPost = null;
            Logger.d(TAG, "e = " + e);
        }
    }

    /**
     * Works char by char, so a char above U+FFFF arrives as two surrogates and each is escaped on
     * its own: U+1F62A becomes "{d83d}{de2a}". All other chars are copied as they are, and an
     * empty string gives "".
     */
    public static String getString(String src) {
        int len = src.length();
        String result = "";
        for (int i = 0; i < len; i++) {
            char c = src.charAt(i);
            if (isEmojiCharacter(c)) {
                result = result + ("{" + Integer.toHexString(c) + "}");
            } else {
                result = result + c;
            }
        }
        return result;
    }

    /**
     * Returns at the first char that isEmojiCharacter accepts; an empty string gives false.
     */
    public static boolean isContainEmoji(String src) {
        int len = src.length();
        for (int i = 0; i < len; i++) {
            char c = src.charAt(i);
            if (isEmojiCharacter(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for control chars below 0x20 except NUL, tab, LF and CR, for every surrogate from
     * 0xD800 to 0xDFFF, and for 0xFFFE and 0xFFFF. The last range test always holds, because a
     * char never exceeds 65535.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint != 0x0)
                && (codePoint != 0x9)
                && (codePoint != 0xA)
                && (codePoint != 0xD)
                && (codePoint < 0x20
                || codePoint > 55295)
                && (codePoint < 57344
                || codePoint > 65533)
                && (codePoint < 65536
                || codePoint > 1114111);
    }

    public static String getEmoji(String str) {
        String targetStr = str;
        String rep = "\\{(.*?)\\}";
        Pattern p = Pattern.compile(rep);
        Matcher m = p.matcher(targetStr);
        // The lazy pattern ends each token at the first "}", so "{d83d}{de2a}" gives two tokens
        // and rebuilds the surrogate pair. replace swaps every copy of a token at once. A token
        // with non-hex content, such as "{x}", throws, is printed, and stays in the text.
        while (m.find()) {
            String emojiStr = m.group().toString();//{1f62a}
            String contentStr = emojiStr.substring(1, emojiStr.length() - 1);//1f62a
            try {
                int emojiInt = Integer.parseInt(contentStr, 16);

                char c = (char) emojiInt;
                String c2 = String.valueOf(c);
                targetStr = targetStr.replace(emojiStr, c2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return targetStr;
    }

    /**
     * Loading with null creates an empty store in the default type, and the certificate is then
     * added under the alias "ca". The asset stream is closed even if parsing fails, and any
     * exception makes this return null.
     */
    public static KeyStore getKeyStore() {
        try {
            SSLContext.getInstance(CLIENT_AGREEMENT);
            CertificateFactory cf = CertificateFactory.getInstance(CLIENT_TRUST_MANAGER);
            InputStream is = ContextUtil.get().getAssets().open("hisense_com.crt"); //ca证书
            Certificate ca;
            try {
                ca = cf.generateCertificate(is);
            } finally {
                is.close();
            }
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", ca);
            return trustStore;
        } catch (Exception ex) {

        }
        return null;
    }
}
