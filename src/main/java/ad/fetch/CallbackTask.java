package ad.fetch;

import app.ad.ui.LicenseResultListener;

class CallbackTask implements Runnable 
{
    final LicenseCheckRunnable owner;
    private final boolean failed;
    private final boolean validated;
    private final int errorCode;


    CallbackTask(LicenseCheckRunnable owner, boolean failed, boolean validated, int errorCode) 
    {
        this.owner = owner;
        this.failed = failed;
        this.validated = validated;
        this.errorCode = errorCode;
    }

    @Override
    public void run() 
    {
        // Make sure this task is not canceled.
        if (!this.owner.owner.tasks.contains(this.owner)) 
        {
            // A runnable missing from tasks was already answered or removed, so delivering now
            // would duplicate it.
            return;
        }

        // Send the response to observer.
        LicenseResultListener observer = (LicenseResultListener)this.owner.listener;
        // When failed is false, validated goes to onLicenseValidated. Otherwise errorCode goes to
        // onLicenseResult.
        if (!this.failed) {
            observer.onLicenseValidated(this.owner.packageName, this.validated);
        }
        else {
            observer.onLicenseResult(this.owner.packageName, this.errorCode);
        }

        // Remove the runnable from pending task list.
        this.owner.owner.removeTask(this.owner);
    }
}
