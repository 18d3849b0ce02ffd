/*
 * Runs when a license check takes too long. If the task is still pending and is a
 * LicenseCheckRunnable, it reports result code 1 to that task's verifier, then drops the task from
 * the checker's list.
 */
package ad.fetch;

import ads.util.SdkLog;

class ExpiryTask implements Runnable 
{
    final LicenseChecker owner;
    private Runnable callback;


    public ExpiryTask(LicenseChecker owner, Runnable callback) 
    {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() 
    {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(LicenseChecker.TAG, "timeout()");
        }

        // Send a callback if it is a callback task.
        if (this.owner.tasks.contains(this.callback)) 
        {
            if (this.callback instanceof LicenseCheckRunnable)
            {
                LicenseCheckRunnable task = (LicenseCheckRunnable) this.callback;
                task.licenseVerifier.onLicenseResult(task.packageName, 1);
            }
        }

        // Remove the runnable from pending task list.
        this.owner.removeTask(this.callback);
        // Releases the task reference once it has been handled.
        this.callback = null;
    }
}
