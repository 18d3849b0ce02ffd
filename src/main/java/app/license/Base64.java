/*
 * Uses the JDK basic decoder and rethrows its IllegalArgumentException for bad input as
 * LicenseCheckException with the same message.
 */
package app.license;

/**
 * Decodes the Base64 text of the embedded public key.
 */
class Base64
{
	static byte[] decode(String text) throws LicenseCheckException
	{
		try
		{
			return java.util.Base64.getDecoder().decode(text);
		}
		catch (IllegalArgumentException e)
		{
			throw new LicenseCheckException(e.getMessage());
		}
	}
}
