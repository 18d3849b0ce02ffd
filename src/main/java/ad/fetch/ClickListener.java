/*
 * Handles a tap on the ad image. It first queues a click feedback report for the work thread, then
 * opens the ad's target address in a browser; both values come from the Bundle the UI handler last
 * stored in adData.
 */
package ad.fetch;

import ads.util.SdkLog;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;

/**
 * Ad view click listener.
 */
class ClickListener implements android.view.View.OnClickListener 
{
    final AdView owner;

    
    // Constructor
    ClickListener(AdView owner) 
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) 
    {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(AdView.TAG, "ImageView.onClick()");
        }
        // No ad has been shown yet, so there is neither a feedback address nor a target to use.
        if (this.owner.adData == null) return;

        String fbURL = this.owner.adData.getString(AdView.FEEDBACK_URL_KEY);
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(AdView.TAG, "feedbackURL=" + fbURL);
        }
        if (fbURL != null && fbURL.length() > 0)
        {
            // Holding the view's lock keeps destroy from nulling workHandler between the null
            // check and the send.
            synchronized (this.owner) 
            {
                // Send a message to report the click feedback.
                if (this.owner.workHandler != null) 
                {
                    fbURL = new String(fbURL);
                    Message msg = new Message();
                    msg.what = 5004; // click event
                    msg.obj = fbURL;
                    this.owner.workHandler.sendMessage(msg);
                }
            }
        }

        String tURL = this.owner.adData.getString(AdView.TARGET_URL_KEY);
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(AdView.TAG, "targetURL=" + tURL);
        }
        if (tURL != null && tURL.length() > 0) 
        {
            // The view keeps the application context, which is not an activity, so the intent
            // needs FLAG_ACTIVITY_NEW_TASK; a failure such as no matching activity is only logged,
            // and the tap is otherwise ignored.
            try {
                // open as a browser
                this.owner.context.startActivity(new Intent(Intent.ACTION_VIEW).addCategory(
                        Intent.CATEGORY_BROWSABLE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(
                        Uri.parse(tURL)));
            }
            catch (Exception e) {
                if (AdConfig.LOG_ERRORS) {
                    SdkLog.logError(AdView.TAG, e.toString());
                }
            }
        }
    }
}
