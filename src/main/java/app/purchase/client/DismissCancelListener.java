/*
 * Cancel handler that only dismisses the dialog, leaving its activity running.
 */
package app.purchase.client;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener
{

    @Override
    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();
    }
}
