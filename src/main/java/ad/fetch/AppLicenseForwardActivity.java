/*
 * Only overrides getMainActivityClass, so every gate step stays in LicenseForwardActivity and this
 * subclass only picks where the gate leads.
 */
package ad.fetch;

import org.alvevex.necessitas.origo.QtActivity;

/**
 * The licence gate of this app: QtActivity starts once the store's licence is valid.
 */
public class AppLicenseForwardActivity extends LicenseForwardActivity
{
	@Override
	public Class getMainActivityClass()
	{
		return QtActivity.class;
	}
}
