/*
 * A labelled message that adds a name and a description, both set once in the constructor and only
 * readable afterwards.
 */
package app.ad.api;

public class NamedMessage extends BaseMessage {
	private String name;
	private String description;

	public NamedMessage(String label, String name, String description) {
		super(label);
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
