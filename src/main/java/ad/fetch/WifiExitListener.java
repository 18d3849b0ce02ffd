/*
 * Behaves exactly as ExitListener: dismiss, then finish the gate.
 */
package ad.fetch;

import android.app.Activity;

/**
 * EXIT of the "no UUID" dialog: closes the gate.
 */
class WifiExitListener extends ExitListener
{
    WifiExitListener(Activity activity)
    {
        super(activity);
    }
}
