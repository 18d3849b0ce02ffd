package app.license.error;

/**
 * A license related exception with an optional detail message.
 *
 */
public class LicenseException 
extends Exception
{
	/**
	 * Unlike the other license errors, this one can carry a detail message. The no-argument form
	 * leaves the message null.
	 */
	private static final long serialVersionUID = 8126244759019290736L;

	// ===========================================================
	// Constructors
	// ===========================================================
	
	/**
	 * Constructs an instance of LicenseException with null
	 * as its error detail message. 
	 */
	public LicenseException() 
	{
		super();
	}

	/**
	 * Constructs an instance of LicenseException with the specified detail message.
	 * 
	 * @param msg
 	 * 			the detail message.
 	 * 
	 */
	public LicenseException(final String msg) 
	{
		super(msg);
	}
}
