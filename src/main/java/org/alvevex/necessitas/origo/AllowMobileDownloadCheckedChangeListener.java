/*
 * Watches the checkbox in the mobile-network reminder dialog and keeps PREF_Download_Via_3G in
 * step with it. DownloadResourceOnClickListener reads that preference on the next download
 * attempt, and when it is true the reminder is skipped.
 */
package org.alvevex.necessitas.origo;

import android.widget.CompoundButton;
import android.widget.Toast;

class AllowMobileDownloadCheckedChangeListener
        implements CompoundButton.OnCheckedChangeListener
{
    final QtActivity activity;

    AllowMobileDownloadCheckedChangeListener(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked)
    {
        // The toast is only feedback; the checked state is saved to preferences on every change.
        if (button.isChecked())
            Toast.makeText(activity, "Checked", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(activity, "UnChecked", Toast.LENGTH_SHORT).show();

        //Store Prefs
        QtActivity.FromNative_storePrefs(button.isChecked());
    }
}
