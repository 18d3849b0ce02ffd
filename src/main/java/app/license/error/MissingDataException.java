/*
 * Checked exception holding no data beyond its serial version UID.
 */
package app.license.error;

public class MissingDataException extends Exception {
	private static final long serialVersionUID = 6915499943828590092L;
}
