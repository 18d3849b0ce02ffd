/*
 * Button handler that dismisses the dialog and finishes the stored context when it is an Activity,
 * whichever button fired.
 */
package app.purchase.client;

import android.content.Context;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener
{

    private final Context context;

    FinishOnClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        ClientUtils.finishActivity(context);
    }
}
