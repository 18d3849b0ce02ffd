/*
 * Checked exception for a failed license check, with or without a message.
 */
package app.license;

public class LicenseCheckException extends Exception
{
  private static final long serialVersionUID = 1L;

  public LicenseCheckException()
  {
  }

  public LicenseCheckException(String message)
  {
    super(message);
  }
}
