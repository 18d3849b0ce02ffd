// Stand-in for the ad SDK library's settings (ads.AdsManager), not in this tree: the publisher id
// the host app may give; none by default.
package ads;

public final class AdsManager {

	public static String publisherId;

	public static String getPublisherId2() {
		return publisherId;
	}
}
