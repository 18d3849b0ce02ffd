/*
 * Holds one string, set by the constructor and returned unchanged by getValue.
 */
package app.ad.ui;

public class TextHolder 
{
	private String value;
	
	public TextHolder(final String _value) {
		this.value = _value;
	}
	
	public String getValue() {
		return this.value;
	}
}
