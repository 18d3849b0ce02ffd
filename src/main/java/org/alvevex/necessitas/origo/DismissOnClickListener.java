/*
 * Click listener for the Cancel and Later buttons: it does nothing itself and leaves the dialog to
 * close.
 */
package org.alvevex.necessitas.origo;

import android.content.DialogInterface;

class DismissOnClickListener
        implements DialogInterface.OnClickListener
{
    final QtActivity activity;

    DismissOnClickListener(QtActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Empty handler; the dialog's default dismissal on click is all that happens.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
