// Stand-in for the ad SDK library's parser of the ad server's answer (ads.AdInfoParser), not in
// this tree. The answer is a JSON object: adUrl (the banner image), fwdUrl (the click target),
// ctId, chId (content and channel ids) and interval (seconds to the next ad).
package ads;

import org.json.JSONObject;

public final class AdInfoParser {

	private final JSONObject m_Info;

	private AdInfoParser(JSONObject info) {
		m_Info = info;
	}

	/** The ad in the server's answer, or null if the answer holds none. */
	public static AdInfoParser parse(String answer) {
		try {
			JSONObject info = new JSONObject(answer);
			return info.has("adUrl") ? new AdInfoParser(info) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public String getAdUrl() {
		return m_Info.optString("adUrl");
	}

	public String getFwdUrl() {
		return m_Info.optString("fwdUrl");
	}

	public String getCtId() {
		return m_Info.optString("ctId");
	}

	public String getChId() {
		return m_Info.optString("chId");
	}

	public int getInterval() {
		return m_Info.optInt("interval", 60);
	}
}
