/*
 * Checked exception without fields or constructors beyond the implicit no-argument one.
 */
package app.license.error;

public class InvalidLicenseTypeException extends Exception {
	private static final long serialVersionUID = -1758552398732994573L;
}
