/*
 * Static logging front end over android.util.Log. Nothing is written until setEnable turns
 * LOG_ENABLE on, and each level also needs Log.isLoggable for the fixed TAG to pass. Each message
 * is passed through buildMsg, which can prefix the thread and call-site details.
 */
package org.alvevex.necessitas.origo;

import android.util.Log;

public final class Logger {
    private final static String TAG = "MIOMAP";
    /**
     * Starts false, so every log call is a no-op until setEnable(true, ...) runs.
     */
    private static boolean LOG_ENABLE = false;
    private static boolean DETAIL_ENABLE = false;

    private Logger() {
    }

    /**
     * With detail on, the result looks like "[ main: Foo.java: 42: run() ] _____ msg". Without it,
     * only "() ] _____ msg" is produced.
     */
    private static String buildMsg(String msg) {
        StringBuilder sb = new StringBuilder();
        if (DETAIL_ENABLE) {
            // Index 4 relies on a fixed call depth: buildMsg must be called directly by one of the
            // public level methods, or a different frame is reported.
            final StackTraceElement stack = Thread.currentThread().getStackTrace()[4];
            sb.append("[ ");
            sb.append(Thread.currentThread().getName());
            sb.append(": ");
            sb.append(stack.getFileName());
            sb.append(": ");
            sb.append(stack.getLineNumber());
            sb.append(": ");
            sb.append(stack.getMethodName());
        }
        sb.append("() ] _____ ");
        sb.append(msg);
        return sb.toString();
    }

    public static void d(String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, buildMsg(msg));
    }

    /**
     * The loggable check uses TAG, not the tag argument, so the argument changes only the tag the
     * line is written under.
     */
    public static void d(String tag, String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(tag, buildMsg(msg));
    }

    public static void e(String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.ERROR))
                Log.e(TAG, buildMsg(msg));
    }

    public static void e(String msg, Exception ex) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.ERROR))
                Log.e(TAG, buildMsg(msg), ex);
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.ERROR))
                Log.e(tag, buildMsg(msg));
    }

    public static void e(String tag, String msg, Exception ex) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.ERROR))
                Log.e(tag, buildMsg(msg), ex);
    }

    public static void i(String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.INFO))
                Log.i(TAG, buildMsg(msg));
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.INFO))
                Log.i(tag, buildMsg(msg));
    }

    /**
     * DETAIL_ENABLE has an effect only while LOG_ENABLE is true, because buildMsg runs only after
     * that check.
     */
    public static void setEnable(boolean logEnable, boolean detailEnable) {
        Logger.LOG_ENABLE = logEnable;
        Logger.DETAIL_ENABLE = detailEnable;
    }

    public static void v(String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.VERBOSE))
                Log.v(TAG, buildMsg(msg));
    }

    public static void w(String msg) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.WARN))
                Log.w(TAG, buildMsg(msg));
    }

    public static void w(String msg, Exception ex) {
        if (LOG_ENABLE)
            if (Log.isLoggable(TAG, Log.WARN))
                Log.w(TAG, buildMsg(msg), ex);
    }
}
