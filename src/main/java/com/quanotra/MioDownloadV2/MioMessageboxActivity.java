/*
 * Shows R.layout.dialog as a screen without a title bar, and all key presses, including Back, get
 * the default Activity handling.
 */
package com.quanotra.MioDownloadV2;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.miomap.MiNavi2012.R;

public class MioMessageboxActivity extends Activity
{        
    @Override
     public void onCreate(Bundle savedInstanceState) 
     {
            super.onCreate(savedInstanceState);
            // Window features must be requested before the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog);
     }
       
    
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent gevent)
   {        
           // This branch is empty, so a first Back press falls through to the default handling
           // like any other key.
           if ((keyCode == KeyEvent.KEYCODE_BACK) && (gevent.getRepeatCount() == 0))
           {
           }
           
       return super.onKeyDown(keyCode, gevent);
   }
   
   @Override
   protected void onDestroy() 
   {
           super.onDestroy();
           
   }
}
