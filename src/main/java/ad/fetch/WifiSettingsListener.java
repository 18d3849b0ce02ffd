/*
 * Dismisses the dialog and opens the system Wi-Fi settings screen on top of the gate.
 */
package ad.fetch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * TURN_ON_WIFI of the "no UUID" dialog: opens the Wi-Fi settings. The gate checks again when it
 * resumes.
 */
class WifiSettingsListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    WifiSettingsListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The gate is not finished here, so it stays in the back stack and resumes when the user
        // returns from settings.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
