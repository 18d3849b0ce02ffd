/*
 * Static wrappers over android.util.Log under one tag, each level guarded by its own flag. Every
 * message is prefixed by formatMessage with the caller's class name and thread id, and the
 * Throwable overloads pass the exception to Log so its stack trace is appended.
 */
package app.purchase.client;

import android.util.Log;

final class Logger
{

    /**
     * Private, so the class is only used through its static methods.
     */
    private Logger()
    {
    }


    /**
     * All levels share this tag, so filtering by it shows all of this client's output; the class
     * name goes into the message text instead.
     */
    private static final String TAG = "CK_SDK";
    
    /**
     * Read only while the class initializes; the final flags below copy it then, so changing it
     * later has no effect.
     */
    private static boolean enabled = true;

    public static final boolean debugEnabled = enabled ;

    public static final boolean infoEnabled = enabled ;

    public static final boolean warnEnabled = enabled ;

    public static final boolean errorEnabled = enabled ;

    /**
     * Example: ClientUtils on thread 12 gives "ClientUtils [12]# \t" followed by the message.
     */
    private static final String formatMessage(String s)
    {
        return s + " [" + Thread.currentThread().getId() + "]# \t";
    }

    /**
     * clazz must be non-null whenever logging is enabled, because getSimpleName is called on it.
     */
    public static final void info(String s, Class clazz)
    {
        // The flag is tested before the text is built, so a disabled level skips getSimpleName and
        // the string concatenation.
        if (infoEnabled)
        {
            Log.i(TAG, formatMessage(clazz.getSimpleName()) + s);
        }
    }

    public static final void info(String s, Throwable e, Class clazz)
    {
        if (infoEnabled)
        {
            Log.i(TAG, formatMessage(clazz.getSimpleName()) + s, e);
        }
    }

    public static final void debug(String s, Class clazz)
    {
        if (debugEnabled)
        {
            Log.d(TAG, formatMessage(clazz.getSimpleName()) + s);
        }
    }

    public static final void debug(String s, Throwable e, Class clazz)
    {
        if (debugEnabled)
        {
            Log.d(TAG, formatMessage(clazz.getSimpleName()) + s, e);
        }
    }

    public static final void warn(String s, Class clazz)
    {
        if (warnEnabled)
        {
            Log.w(TAG, formatMessage(clazz.getSimpleName()) + s);
        }
    }

    public static final void warn(String s, Throwable e, Class clazz)
    {
        if (warnEnabled)
        {
            Log.w(TAG, formatMessage(clazz.getSimpleName()) + s, e);
        }
    }

    public static final void error(String s, Class clazz)
    {
        if (errorEnabled)
        {
            Log.e(TAG, formatMessage(clazz.getSimpleName()) + s);
        }
    }

    public static final void error(String s, Throwable e, Class clazz)
    {
        if (errorEnabled)
        {
            Log.e(TAG, formatMessage(clazz.getSimpleName()) + s, e);
        }
    }
}
