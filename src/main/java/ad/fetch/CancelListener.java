/*
 * Turns a Back-key cancel of a gate dialog into finish() on the activity it was built with, so the
 * gate does not stay open behind the closed dialog.
 */
package ad.fetch;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A gate dialog cancelled with Back closes the gate.
 */
class CancelListener implements DialogInterface.OnCancelListener
{
    final Activity activity;

    CancelListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.finish();
    }
}
