/*
 * Adds nothing to ExitListener: the dialog is dismissed and the gate activity finished.
 */
package ad.fetch;

import android.app.Activity;

/**
 * EXIT of the software-error dialog: closes the gate.
 */
class SoftwareErrorExitListener extends ExitListener
{
    SoftwareErrorExitListener(Activity activity)
    {
        super(activity);
    }
}
