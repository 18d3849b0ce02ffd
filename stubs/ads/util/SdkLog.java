// Stand-in for the logging class of the store's ad/licence SDK library (ads.util.SdkLog), which is
// not in this tree: writes to android.util.Log.
package ads.util;

import android.util.Log;

public final class SdkLog {

	public static void logDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void logVerbose(String tag, String message) {
		Log.v(tag, message);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}
}
