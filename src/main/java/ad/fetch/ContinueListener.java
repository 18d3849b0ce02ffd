/*
 * Dismisses the dialog, tries to open the store app's download address with ACTION_VIEW, and then
 * finishes the gate activity whether or not that worked.
 */
package ad.fetch;

import ads.util.SdkLog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * CONTINUE of the "AM not found" dialog: opens the store app's download page and closes the gate.
 */
class ContinueListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    ContinueListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // A failure to start the view, such as no installed app handling the address, is only
        // logged; finish() below still runs, so the user is not left on the gate.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UpdateHelper.getAMDownloadURL(activity))));
        }
        catch (Exception e) {
            if (AdConfig.ERROR_LOG) {
                SdkLog.logError(LicenseForwardActivity.logTag, e.toString());
            }
        }
        activity.finish();
    }
}
