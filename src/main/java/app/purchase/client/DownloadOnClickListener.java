/*
 * Positive-button handler for the install dialog: dismisses it, opens the client download page,
 * then finishes the context if it is an Activity.
 */
package app.purchase.client;

import android.content.Context;
import android.content.DialogInterface;

class DownloadOnClickListener implements DialogInterface.OnClickListener
{

    private final Context context;

    DownloadOnClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        ClientUtils.openDownloadPage(context);

        ClientUtils.finishActivity(context);
    }
}
