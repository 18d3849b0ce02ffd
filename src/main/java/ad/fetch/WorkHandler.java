/*
 * Processes the messages sent to the view's workHandler as a small state machine. Visible events
 * (5001) set the running state and ask for a fetch, and invisible events (5002) set the waiting
 * state. Update events (5003) fetch an ad and its image, pass the result to the UI handler and
 * schedule the next 5003. Click events (5004) send feedback, and test mode events (5005) force a
 * refetch. The view's handlers are read under the view's lock, which destroy holds while nulling
 * them.
 */
package ad.fetch;

import ads.AdInfoParser;
import ads.AdsManager;
import ads.util.SdkLog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class WorkHandler extends Handler 
{
    final WorkThread owner;

    
    WorkHandler(WorkThread owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (AdConfig.DEBUG) {
            if (msg.what == 5001) {
                SdkLog.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_VISIBLE_EVENT");
            }
            else if (msg.what == 5002) {
                SdkLog.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_INVISIBLE_EVENT");
            }
            else if (msg.what == 5003) {
                SdkLog.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_UPDATE_DATA_EVENT");
            }
            else if (msg.what == 5004) {
                SdkLog.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_CLICK_EVENT");
            }
            else if (msg.what == 5006) {
                SdkLog.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_SIZE_CHANGE_EVENT");
            }
            else {
                SdkLog.logDebug("ADView::WorkThread", "handleMessage(), msg.what=M_UNKNOWN_EVENT");
            }
        }

        switch (msg.what)
        {
        case 5001: // visible event
            // Only state 1 lets update events fetch. msg.obj is null when the event comes from
            // onWindowVisibilityChanged, so the test mode is then left unchanged.
            this.owner.state = 1; // running

            // Reset test mode.
            Boolean value = (Boolean) msg.obj;
            if (value != null)
            {
                if (this.owner.testMode != value.booleanValue())
                {
                    this.owner.testMode = value;
                    // Zeroing lastRequestTime makes the next update event fetch at once, because
                    // elapsedRealtime is never below 0.
                    this.owner.lastRequestTime = 0;
                }
            }

            // Start to fetch an ad.
            synchronized (this.owner.view) 
            {
                // Start to fetch an ad.
                if (this.owner.view.workHandler != null) 
                {
                    // This update event joins any delayed one already queued; the time check below
                    // keeps the early one from fetching twice.
                    Message workMsg = new Message();
                    workMsg.what = 5003; // update data event
                    this.owner.view.workHandler.sendMessage(workMsg);
                }
            }
            break;

        case 5002: // invisible event
            this.owner.state = 2; // waiting

            // Reset test mode.
            value = (Boolean) msg.obj;
            if (value != null)
            {
                if (this.owner.testMode != value.booleanValue())
                {
                    this.owner.testMode = value;
                    this.owner.lastRequestTime = 0;
                }
            }
            break;

        case 5003: // update data event
            // While waiting, an update event is dropped without scheduling another, so fetching
            // stops until a new visible or test mode event arrives.
            if (this.owner.state != 1)
                break;

            boolean success = true;
            // Skip until the scheduled time of the next request.
            if (SystemClock.elapsedRealtime() >= this.owner.lastRequestTime)
            {
                // Reached only once elapsedRealtime has passed lastRequestTime; an earlier update
                // event fetches nothing and queues nothing.
                byte[] imageData = null;
                AdInfoParser ad = this.owner.fetchAdInfo();
                // A null ad or a null image marks the round as failed, and the short-circuit skips
                // the image fetch when there is no ad.
                if (ad == null || (imageData = this.owner.fetchRemoteImage(ad.getAdUrl())) == null)
                {
                    success = false;
                }

                synchronized (this.owner.view)
                {
                    // Update the UI.
                    if (this.owner.view.uiHandler != null && success) 
                    {
                        // success is true here only when ad and imageData are both non-null.
                        String tURL = ad.getFwdUrl();
                        String ctId = ad.getCtId();
                        String chId = ad.getChId();

                        Bundle b = new Bundle();
                        b.putByteArray(AdView.IMAGE_KEY, imageData);
                        b.putString(AdView.TARGET_URL_KEY, tURL);
    
                        // Make feedback URI by following the schema of url parameters.
                        if (tURL != null && tURL.length() > 0) 
                        {
                            // construct feedback url
                            StringBuilder sb = new StringBuilder();
                            // The feedback address is built only when there is a target URL. Its
                            // pid parameter stays empty when no publisher id is set, giving
                            // "&pid=&version=android-".
                            sb.append("https://ad-server.example/AdaClient/apbn_click?");
                            sb.append("appname").append("=").append(this.owner.appName);

                            // Append publisher id if it is provided
                            String publisherId = AdsManager.getPublisherId2();
                            sb.append("&").append("pid").append("=");
                            if (publisherId != null && publisherId.length() > 0) {
                                sb.append(publisherId);
                            }

                            sb.append("&").append("version").append("=").append("android-");
                            sb.append(AdConfig.VERSION);
                            sb.append("&").append("ctid").append("=").append(ctId);
                            sb.append("&").append("chid").append("=").append(chId);

                            // The imsi parameter is left out entirely when that value is null or
                            // empty.
                            if (this.owner.imsi != null && this.owner.imsi.length() > 0)
                            {
                                sb.append("&").append("imsi").append("=").append(this.owner.imsi);
                            }
                            b.putString(AdView.FEEDBACK_URL_KEY, sb.toString());
                        }
    
                        Message uiMsg = new Message();
                        uiMsg.what = AdView.MSG_UPDATE_UI;
                        uiMsg.obj = b;
                        // The UI handler stores this Bundle as adData, which the click listener
                        // later reads.
                        this.owner.view.uiHandler.sendMessage(uiMsg);
                    }
    
                    // Send next fetch event.
                    if (this.owner.view.workHandler != null) 
                    {
                        Message workMsg = new Message();
                        workMsg.what = 5003; // update data event

                        // A failed round retries after 20000 ms; a successful one waits the ad's
                        // interval times 1000, so an interval of 30 gives 30000 ms.
                        long interval = 20000L;
                        if (success)
                        {
                            interval = ad.getInterval() * 1000;
                        }
                        // lastRequestTime is set to about when the delayed message is due, so that
                        // message passes the time check while extra earlier update events do not.
                        this.owner.lastRequestTime = SystemClock.elapsedRealtime() + interval;
                        this.owner.view.workHandler.sendMessageDelayed(workMsg, interval);
                    }
                }
            }
            break;

        case 5004: // click event
            String feedbackURL = (String) msg.obj;
            if (feedbackURL != null && feedbackURL.length() > 0) 
            {
                // The feedback request runs on this handler's thread, not on the UI thread that
                // received the tap.
                this.owner.sendFeedback(feedbackURL);
            }
            break;

        case 5005: // test mode event
            value = (Boolean) msg.obj;
            if (value != null)
            {
                if (this.owner.testMode != value.booleanValue())
                {
                    // Only an actual change triggers a refetch, so sending the same value twice
                    // does nothing. While the state is waiting, the queued update event is dropped
                    // by the state check, but the zeroed lastRequestTime still makes the next
                    // visible event fetch at once.
                    this.owner.testMode = value;
                    this.owner.lastRequestTime = 0;
                    synchronized (this.owner.view) {
                        // Update the view.
                        if (this.owner.view.workHandler != null) 
                        {
                            Message workMsg = new Message();
                            workMsg.what = 5003; // update data event
                            this.owner.view.workHandler.sendMessage(workMsg);
                        }
                    }
                }
            }
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }
}
