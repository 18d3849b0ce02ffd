package org.alvevex.necessitas.origo;

import android.content.DialogInterface;
import android.view.KeyEvent;

class QtActivity$28
        implements DialogInterface.OnKeyListener
{
    final QtActivity activity;

    QtActivity$28(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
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
