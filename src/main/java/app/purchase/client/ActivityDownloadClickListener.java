/*
 * Positive-button handler that closes the dialog and then sends the held activity to the client
 * download page, without finishing the activity.
 */
package app.purchase.client;

import android.app.Activity;
import android.content.DialogInterface;

class ActivityDownloadClickListener implements DialogInterface.OnClickListener
{

    private final Activity activity;

    ActivityDownloadClickListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();

        ClientUtils.openDownloadPage(activity);
    }
}
