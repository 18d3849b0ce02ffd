/*
 * Static wrapper over android.util.Log that writes every message under one fixed tag. Each message
 * is prefixed with the calling class's simple name and the current thread id. Each level has a
 * plain overload and one with a throwable. Each level is gated by a public constant flag, which
 * callers also test before building costly messages.
 */
package app.license;

import android.util.Log;

final class LicenseLog
{
  private static final String TAG = "CK_SDK";
  private static boolean enabled = true;
  /**
   * The four flags copy enabled once, at class initialization, so changing enabled later would not
   * change them.
   */
  public static final boolean debugEnabled = enabled;
  public static final boolean infoEnabled = enabled;
  public static final boolean warnEnabled = enabled;
  public static final boolean errorEnabled = enabled;

  private LicenseLog()
  {
  }

  private static final String formatMessage(String prefix)
  {
    // For example, source LicenseData on thread 12 gives "LicenseData [12]# " followed by a tab,
    // and the message follows.
    return prefix + " [" + Thread.currentThread().getId() + "]# \t";
  }

  public static final void info(String message, Class source)
  {
    if (infoEnabled)
      Log.i(TAG, formatMessage(source.getSimpleName()) + message);
  }

  public static final void info(String message, Throwable throwable, Class source)
  {
    if (infoEnabled)
      Log.i(TAG, formatMessage(source.getSimpleName()) + message, throwable);
  }

  public static final void debug(String message, Class source)
  {
    if (debugEnabled)
      Log.d(TAG, formatMessage(source.getSimpleName()) + message);
  }

  public static final void debug(String message, Throwable throwable, Class source)
  {
    if (debugEnabled)
      Log.d(TAG, formatMessage(source.getSimpleName()) + message, throwable);
  }

  public static final void warn(String message, Class source)
  {
    if (warnEnabled)
      Log.w(TAG, formatMessage(source.getSimpleName()) + message);
  }

  public static final void warn(String message, Throwable throwable, Class source)
  {
    if (warnEnabled)
      Log.w(TAG, formatMessage(source.getSimpleName()) + message, throwable);
  }

  public static final void error(String message, Class source)
  {
    if (errorEnabled)
      Log.e(TAG, formatMessage(source.getSimpleName()) + message);
  }

  public static final void error(String message, Throwable throwable, Class source)
  {
    if (errorEnabled)
      Log.e(TAG, formatMessage(source.getSimpleName()) + message, throwable);
  }
}
