/*
 * A labelled message carrying a string array, kept and returned as the same array reference.
 */
package app.ad.api;

public class ListMessage extends BaseMessage {
	private String[] items;

	public ListMessage(String label, String[] items) {
		super(label);
		this.items = items;
	}

	public String[] getItems() {
		return items;
	}
}
