/*
 * Handles the open-store button of the licence-failure dialog that
 * Pressed_AuthFailed_Button_GoToMarket shows for the licence-SDK SKUs. It launches the store
 * client's package, and launchIntentForPackage opens the client's download page when that package
 * is missing.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class OpenStoreClientOnClickListener
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    OpenStoreClientOnClickListener(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any exception from launching the package is printed and swallowed, so it does not leave
        // the click handler.
        try
        {
            activity.launchIntentForPackage("net.smart.appstore.client");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
