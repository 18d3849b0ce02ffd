/*
 * Key listener on the resource, space, mobile-network and store-client dialogs. Those dialogs
 * consume the search key instead of passing it on.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;
import android.view.KeyEvent;

class IgnoreSearchKeyListener
        implements DialogInterface.OnKeyListener
{
    final QtActivity activity;

    IgnoreSearchKeyListener(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Disable SearchKey
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            // Returning true consumes the search key so the dialog ignores it; other keys get
            // default handling.
            return true;
        } else
        {
            return false;
        }
    }
}
