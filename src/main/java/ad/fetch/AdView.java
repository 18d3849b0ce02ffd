package ad.fetch;

import ads.AdImageView;
import ads.AdTextView;
import ads.util.SdkLog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Implements the ad view.
 */
public class AdView extends LinearLayout 
{
    // Messages for UI thread
    private static final int MSG_UNUSED_INITIAL = 5000;
    /**
     * The codes UiHandler handles; WorkHandler and WorkThread send them.
     */
    static final int MSG_UPDATE_UI = 5002;
    static final int MSG_WORK_THREAD_RUNNING = 5003;

    // Class tag used for logging
    static final String TAG = AdView.class.getSimpleName();


    // UI tags for resources
    static final String IMAGE_KEY = "IMAGE";
    /**
     * The keys below are written by WorkHandler and read by UiHandler and ClickListener.
     */
    static final String TARGET_URL_KEY = "TARGET_URL";
    static final String FEEDBACK_URL_KEY = "FEEDBACK_URL";

    // System variables
    final Context context;
    /**
     * Last window visibility. It starts as GONE, so the work thread sees the view as invisible
     * until the window reports otherwise.
     */
    int visibility;

    // Beans
    boolean testMode;
    /**
     * Both handlers are read under the view's lock and set to null by destroy(). Every sender
     * checks for null before posting.
     */
    Handler uiHandler;
    Handler workHandler;
    Bundle adData;

    // Widgets
    AdImageView imageView;
    TextView statusText;
    /**
     * The decoded banner, recycled before each replacement and in destroy().
     */
    Bitmap image;

    // Listeners
    private OnClickListener clickListener;


    public AdView(Context context) 
    {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "ADView()");
        }

        // Because this is the application context, activities started from it need
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.testMode = false;
        this.adData = null;
        this.visibility = View.GONE;

        // Create a handle for UI thread.
        this.uiHandler = new UiHandler(this);
        
        // Create a click listener.
        this.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.BLACK);
        this.clickListener = new ClickListener(this);

        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "ADView()-- 25");
        }
        // Create an image view that holds a banner image.
        this.imageView = new AdImageView(context);
        this.imageView.setClickable(false);
        this.imageView.setOnClickListener(this.clickListener);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.imageView.setAdjustViewBounds(true);
        // Hidden until the first ad arrives. UiHandler then hides statusText and shows this view.
        this.imageView.setVisibility(View.GONE);
        this.addView(this.imageView, new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT, 
                                            LinearLayout.LayoutParams.FILL_PARENT));

        // Create a text view displayed while the ad frame is loading.
        this.statusText = new AdTextView(context);
        this.statusText.setTextColor(Color.WHITE);
        this.statusText.setGravity(Gravity.CENTER);
        this.statusText.setText("Ad Loading...");
        // Both children fill the parent. Only one of them is visible at any time.
        this.addView(this.statusText, new LinearLayout.LayoutParams(
                                             LinearLayout.LayoutParams.FILL_PARENT,
                                             LinearLayout.LayoutParams.FILL_PARENT));

        // intialize threads
        WorkThread t = new WorkThread(this);
        // Each AdView starts its own work thread here. The thread ends only when destroy() quits
        // its looper.
        t.start();
    }

    /**
     * Destroys all threads created by this AdView.
     */
    public void destroy() 
    {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "destroy()");
        }

        // This lock pairs with the senders in ClickListener, setTestMode,
        // onWindowVisibilityChanged and WorkHandler, so none of them posts to a handler while it
        // is being cleared.
        synchronized (this) {
            // Remove any pending events related to UI thread and work thread.
            uiHandler.removeMessages(AdView.MSG_UPDATE_UI);
            // Queued UI updates are removed first because imageView and statusText are set to null
            // below. Other UiHandler messages only touch workHandler, which they check for null.
            uiHandler = null;
            
            if (workHandler != null)
            {
                // Quitting the looper ends the work thread and discards its queued messages,
                // including the delayed next fetch.
                workHandler.getLooper().quit();
                workHandler = null;
            }
            else
            {
                if (AdConfig.LOG_ERRORS) {
                    SdkLog.logError(TAG, "mWorkHandler==null");
                }
            }
        }

        if (image != null)
        {
            image.recycle();
            System.gc();
            image = null;
        }

        // Remove the image view.
        this.imageView.setVisibility(View.INVISIBLE);
        // After destroy() these fields are null, so the view must not be used again.
        this.imageView = null;

        // Remove the status text.
        this.statusText.setVisibility(View.INVISIBLE);
        this.statusText = null;

        this.adData = null;
    }

    /**
     * Sets the test mode and asks the work thread to fetch a new ad.
     * 
     * @param testMode set to true if the test mode is wanted.
     */
    public void setTestMode(boolean testMode) {
        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "setTestMode()");
        }

        // Only a change triggers a refetch. Setting the same mode again sends nothing.
        if (testMode != this.testMode) {
            this.testMode = testMode;

            synchronized (this) {
                // Send a message to reset test mode and start to fetch a new ad.
                if (workHandler != null) {
                    Message msg = new Message();
                    msg.what = 5005; // test mode event
                    // The work thread keeps its own testMode. The new value travels in msg.obj.
                    msg.obj = new Boolean(this.testMode);
                    workHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "onDraw()");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (AdConfig.DEBUG) {
            SdkLog.logDebug(TAG, "onMeasure()");
        }

        // These values are only logged. Sizing is left to LinearLayout.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (AdConfig.DEBUG) 
        {
            if (widthMode == MeasureSpec.EXACTLY) {
                SdkLog.logDebug(TAG, "wMode=EXACTLY, width=" + widthSize);
            }
            else if (widthMode == MeasureSpec.AT_MOST) {
                SdkLog.logDebug(TAG, "wMode=AT_MOST, width=" + widthSize);
            }
            else if (widthMode == MeasureSpec.UNSPECIFIED) {
                SdkLog.logDebug(TAG, "wMode=UNSPECIFIED, width=" + widthSize);
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                SdkLog.logDebug(TAG, "hMode=EXACTLY, height=" + heightSize);
            }
            else if (heightMode == MeasureSpec.AT_MOST) {
                SdkLog.logDebug(TAG, "hMode=AT_MOST, height=" + heightSize);
            }
            else if (heightMode == MeasureSpec.UNSPECIFIED) {
                SdkLog.logDebug(TAG, "hMode=UNSPECIFIED, height=" + heightSize);
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (AdConfig.DEBUG) 
        {
            SdkLog.logDebug(TAG, "onSizeChanged(), w=" + w + ", h=" + h + 
                                 ", oldw=" + oldw + ", oldh=" + oldh);
            SdkLog.logDebug(TAG, "width=" + this.getWidth() + 
                                 ", height=" + this.getHeight());
        }
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        if (AdConfig.DEBUG) 
        {
            if (visibility == AdView.GONE) {
                SdkLog.logDebug(TAG, "onWindowVisibilityChanged(), visibility=GONE");
            }
            else if (visibility == AdView.INVISIBLE) {
                SdkLog.logDebug(TAG, "onWindowVisibilityChanged(), visibility=INVISIBLE");
            }
            else if (visibility == AdView.VISIBLE) {
                SdkLog.logDebug(TAG, "onWindowVisibilityChanged(), visibility=VISIBLE");
            }
            else {
                SdkLog.logDebug(TAG, "onWindowVisibilityChanged(), visibility=" + visibility);
            }
        }

        // Stored before posting so that UiHandler's replay on 5003 sees the latest value.
        this.visibility = visibility;

        synchronized (this) {
            // If the work thread is ready,
            // start to fetch an ad.
            if (workHandler != null)
            {
                Message msg = new Message();
                msg.what = 0; // unknown event

                // Same mapping as UiHandler. These messages carry no obj, so the work thread keeps
                // its current test mode.
                if (this.visibility == AdView.VISIBLE) {
                    msg.what = 5001; // visible event
                }
                else if (this.visibility == AdView.INVISIBLE) {
                    msg.what = 5002; // invisible event
                }
                else if (this.visibility == AdView.GONE) {
                    msg.what = 5002; // invisible event
                }

                if (msg.what != 0) {
                    workHandler.sendMessage(msg);
                }
            }
        }
    }
}
