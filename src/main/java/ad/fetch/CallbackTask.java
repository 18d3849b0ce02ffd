/*
 * Delivers one license check result to the listener, but only while the owning
 * LicenseCheckRunnable is still in its checker's task list; afterwards that runnable is removed
 * from the list, so a result is delivered at most once per pending task.
 */
package ad.fetch;

import app.ad.ui.LicenseResultListener;

class CallbackTask implements Runnable 
{
    final LicenseCheckRunnable owner;
    private final boolean success;
    private final boolean canceled;
    private final int errorCode;


    CallbackTask(LicenseCheckRunnable owner, boolean success, boolean canceled, int errorCode) 
    {
        this.owner = owner;
        this.success = success;
        this.canceled = canceled;
        this.errorCode = errorCode;
    }

    @Override
    public void run() 
    {
        // Make sure this task is not canceled.
        if (!this.owner.owner.tasks.contains(this.owner)) 
        {
            return;
        }

        // Send the response to observer.
        LicenseResultListener observer = (LicenseResultListener)this.owner.licenseVerifier;
        // A false success reports the canceled flag through onLicenseValidated, and a true success
        // reports errorCode through onLicenseResult.
        if (!this.success) {
            observer.onLicenseValidated(this.owner.packageName, this.canceled);
        }
        else {
            observer.onLicenseResult(this.owner.packageName, this.errorCode);
        }

        // Remove the runnable from pending task list.
        this.owner.owner.removeTask(this.owner);
    }
}
