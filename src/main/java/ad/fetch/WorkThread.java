/*
 * Built once per AdView, run() gives the thread a looper, installs a WorkHandler on the view,
 * tells the UI handler it is running, and then loops until the looper is quit. The fetch and
 * feedback methods all go through get(), a blocking GET with ten-second connect and read limits.
 */
package ad.fetch;

import ads.AdInfoParser;
import ads.util.SdkLog;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad work thread of one AdView. Its looper runs WorkHandler, which fetches ads from the ad
 * server and sends click feedback. The system property "ad.server" (e.g. http://127.0.0.1:8080),
 * when set, takes the place of the host in every URL opened here.
 */
class WorkThread extends Thread
{
    final AdView view;
    /**
     * 1 running (the view is visible), 2 waiting.
     */
    int state;
    boolean testMode;
    long lastRequestTime;
    final String appName;
    String imsi;


    WorkThread(AdView view)
    {
        super("ADView::WorkThread");
        this.view = view;
        this.testMode = view.testMode;
        this.appName = view.context.getPackageName();
        // getSubscriberId can throw, for example SecurityException without the phone-state
        // permission; the error is logged and imsi stays null.
        try {
            this.imsi = ((TelephonyManager) view.context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        }
        catch (Exception e) {
            if (AdConfig.LOG_ERRORS) {
                SdkLog.logError(AdView.TAG, e.toString());
            }
        }
    }

    @Override
    public void run()
    {
        // Done before taking the view's lock, so this thread's looper exists before the work
        // handler is created and announced.
        Looper.prepare();
        synchronized (view) {
            // destroy() came first: there is nothing to run for.
            if (view.uiHandler == null) {
                return;
            }
            view.workHandler = new WorkHandler(this);
            // Sent only after workHandler is set, so whatever handles MSG_WORK_THREAD_RUNNING
            // finds the handler in place; both steps sit under the view's lock, so other code
            // holding that lock sees neither or both.
            view.uiHandler.sendEmptyMessage(AdView.MSG_WORK_THREAD_RUNNING);
        }
        // Blocks here, dispatching messages, until this thread's looper is quit.
        Looper.loop();
    }

    AdInfoParser fetchAdInfo()
    {
        // Example: package com.example.app with testMode off gives
        // apbn_get?appname=com.example.app&version=android-1.0&test=0.
        byte[] info = get("http://ad-server.example/AdaClient/apbn_get?appname=" + appName
                          + "&version=android-" + AdConfig.VERSION + "&test=" + (testMode ? 1 : 0));
        // A failed GET yields null; otherwise the body bytes are turned into a String in the
        // default charset before AdInfoParser reads them.
        return (info == null) ? null : AdInfoParser.parse(new String(info));
    }

    byte[] fetchRemoteImage(String url)
    {
        // A null or empty address returns null without opening a connection.
        return (url == null || url.length() == 0) ? null : get(url);
    }

    /**
     * Only the request matters; the body or null that get returns is dropped.
     */
    void sendFeedback(String url)
    {
        get(url);
    }

    /**
     * The body of a GET answered with 200, else null.
     */
    private static byte[] get(String url)
    {
        String host = System.getProperty("ad.server");
        if (host != null) {
            url = url.replaceFirst("^[a-zA-Z]+://[^/]*", host);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any final status other than 200 gives null without reading a body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read() into a non-empty buffer returns at least one byte or -1 at end of stream, so
            // the > 0 test stops exactly at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }
        catch (Exception e) {
            if (AdConfig.LOG_ERRORS) {
                SdkLog.logError(AdView.TAG, e.toString());
            }
            return null;
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
