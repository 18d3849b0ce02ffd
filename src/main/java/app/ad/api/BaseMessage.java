/*
 * Base message type that holds one label string, fixed at construction and only readable
 * afterwards.
 */
package app.ad.api;

public class BaseMessage {
	private String label;

	public BaseMessage(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
