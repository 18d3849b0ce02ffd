/*
 * Button handler that only dismisses the dialog; the button index is ignored.
 */
package app.purchase.client;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
