/*
 * Wraps shared preferences and HTTP for the data managers. The pref helpers read and write one
 * private preferences file through the application instance, so they work only after
 * ETApplication.onCreate has run. handle runs request on a new thread, passes the body to the
 * converter and posts the outcome to the main looper; request can also be called directly from a
 * worker thread.
 */
package com.tormevex.base.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tormevex.base.ETApplication;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class SuperDataMan {
    private static final String PREF_NAME = "etxtbook_config";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetched on every call rather than cached; the system keeps one instance per file name, so
     * all reads and writes see the same data.
     */
    private static SharedPreferences prefs() {
        return ETApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPref(String key, String def) {
        return prefs().getString(key, def);
    }

    public static int getPref(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void savePref(String key, String value) {
        // commit writes to disk before returning, so these savers block the calling thread.
        prefs().edit().putString(key, value).commit();
    }

    public static void savePref(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    /**
     * Sends a GET, or a form POST when data is a list of NameValuePair, on a background thread.
     * The converted response, or the failure, reaches the listener on the main thread.
     */
    protected void handle(final String url, final Object data, final HttpModuleHandleListener listener, final IHttpJsonConvert convert) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call and the conversion both run on the worker thread, so a
                    // converter that throws ends in onFail just like a network error.
                    final Object result = convert.convert(request(url, data));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The data argument comes back as req in either callback.
                            listener.onComplete(data, result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the exception's toString reaches the listener: a 404 from
                            // request arrives as java.lang.Exception: HTTP 404.
                            listener.onFail(data, e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the request on the calling thread and returns the response text; any status other
     * than 200 throws.
     */
    public static String request(String url, Object data) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // Any other data, null included, leaves the connection a GET with no body; handle then
            // only echoes it back as req.
            if (data instanceof List) {
                StringBuilder body = new StringBuilder();
                for (Object o : (List) data) {
                    // Each element must be a NameValuePair or the cast throws. Names and values
                    // are URL-encoded and joined with &: pairs a=1 and q=a b give the body
                    // a=1&q=a+b.
                    NameValuePair pair = (NameValuePair) o;
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(pair.getName(), "utf-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "utf-8"));
                }
                // Method and doOutput must be set before getOutputStream opens the connection, or
                // the setters throw.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("utf-8"));
                out.close();
            }
            // getResponseCode sends the request, body included, and waits for the status line.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads 4 KB chunks until read returns -1; the whole body is collected before
            // decoding, so a UTF-8 character split across two chunks still decodes intact.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("utf-8");
        } finally {
            // Runs on success and on every throw, so the connection is released even when the
            // status check fails.
            conn.disconnect();
        }
    }
}
