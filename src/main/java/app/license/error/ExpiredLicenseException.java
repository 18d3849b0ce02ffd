/*
 * Checked exception with only the default constructor, so no detail message.
 */
package app.license.error;

public class ExpiredLicenseException extends Exception {
	private static final long serialVersionUID = -1175138385749309465L;
}
