/*
 * Checked exception thrown by LicenseUtils when a content provider query returns no cursor.
 */
package app.license.error;

public class NoCursorException extends Exception {
	private static final long serialVersionUID = 2445420080662635479L;
}
