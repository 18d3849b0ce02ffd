/*
 * Cancel handler that dismisses the dialog and then finishes the stored context when it is an
 * Activity.
 */
package app.purchase.client;

import android.content.Context;
import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener
{

    private final Context context;

    FinishOnCancelListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();

        ClientUtils.finishActivity(context);
    }
}
