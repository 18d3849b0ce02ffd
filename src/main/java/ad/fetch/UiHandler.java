/*
 * Runs on the thread that built the AdView and applies what the work thread sends. New ad bundles
 * become the shown bitmap and the tap data. The work thread's ready signal is answered with the
 * view's current visibility and test mode so fetching can begin.
 */
package ad.fetch;

import ads.util.SdkLog;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A handle for UI thread.
 */
class UiHandler extends Handler 
{
    final AdView owner;


    // Constructor
    UiHandler(AdView owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (AdConfig.DEBUG) {
            if (msg.what == AdView.MSG_UPDATE_UI) {
                SdkLog.logDebug(AdView.TAG, "handleMessage(), msg.what=M_UPDATE_UI");
            }
            else if (msg.what == AdView.MSG_WORK_THREAD_RUNNING) {
                SdkLog.logDebug(AdView.TAG, "handleMessage(), msg.what=M_WORK_THREAD_RUNNING");
            }
            else {
                SdkLog.logDebug(AdView.TAG, "handleMessage(), msg.what=M_UNKNOWN_EVENT");
            }
        }

        switch (msg.what) {
        case AdView.MSG_UPDATE_UI:
            {
                // Get ad data and update UI.
                Bundle ad = (Bundle) msg.obj;
                if (ad != null)
                {
                    // The first ad swaps the loading text for the image; later ads only replace
                    // the bitmap.
                    if (owner.adData == null)
                    {
                        // Show the ad frame.
                        owner.statusText.setVisibility(AdView.GONE);
                        owner.imageView.setVisibility(AdView.VISIBLE);
                    }

                    owner.adData = ad;

                    // Release handled resources.
                    if (owner.image != null)
                    {
                        owner.image.recycle();
                        System.gc();
                        owner.image = null;
                    }

                    byte[] imageData = owner.adData.getByteArray(AdView.IMAGE_KEY);
                    owner.image = BitmapFactory.decodeByteArray(
                                               imageData, 0, imageData.length);
                    owner.imageView.setImageBitmap(owner.image);
                }
            }
            break;

        case AdView.MSG_WORK_THREAD_RUNNING:
            // If the work thread is ready,
            // start to fetch an ad.
            if (owner.workHandler != null)
            {
                Message workMsg = new Message();
                workMsg.what = 0; // unknown event

                // VISIBLE maps to 5001, and both INVISIBLE and GONE map to 5002. Visibility starts
                // as GONE, so before any window change the work thread is told to wait.
                if (owner.visibility == AdView.VISIBLE) {
                    workMsg.what = 5001; // visible event
                }
                else if (owner.visibility == AdView.INVISIBLE) {
                    workMsg.what = 5002; // invisible event
                }
                else if (owner.visibility == AdView.GONE) {
                    workMsg.what = 5002; // invisible event
                }

                if (workMsg.what != 0) {
                    // The test mode rides along as a Boolean so the work thread can adopt it; a
                    // change there also resets its request schedule.
                    workMsg.obj = new Boolean(owner.testMode);
                    owner.workHandler.sendMessage(workMsg);
                }
            }
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }
}
