/*
 * Checked exception with only the implicit constructor, carrying no detail message.
 */
package app.license.error;

public class InvalidSignatureException extends Exception {
	private static final long serialVersionUID = 1348487295664853291L;
}
