/*
 * Dispatches messages posted to the activity's handler to the matching Perform_ or navigation
 * method, chosen by the message's what code. Where the action needs an argument, message.obj is
 * passed as a string. Codes without a case, such as 9, are ignored.
 */
package org.alvevex.necessitas.origo;

import android.os.Handler;
import android.os.Message;

class MessageHandler
  extends Handler
{
  final QtActivity activity;
  
  MessageHandler(QtActivity activity)
  {
    this.activity = activity;
  }
  
  public void handleMessage(Message message)
  {
    // Cases 0, 1, 3, 4, 13 and 14 call toString on message.obj, so the sender must set obj for
    // them. Case 14 also needs text that Integer.parseInt accepts, otherwise a
    // NumberFormatException is thrown on the handler thread.
    switch (message.what)
    {
    default: 
      return;
    case 0: 
      this.activity.Perform_StartDownloadmap(message.obj.toString());
      return;
    case 1: 
      this.activity.Perform_StartInstallMap(message.obj.toString());
      return;
    case 12: 
      this.activity.Perform_StopDownloadMap();
      return;
    case 4: 
      this.activity.Perform_GetMapSizeAndVersion(message.obj.toString());
      return;
    case 13: 
      this.activity.Perform_GetMapVersionOnly(message.obj.toString());
      return;
    case 2: 
      this.activity.Perform_PurchaseOn();
      return;
    case 3: 
      this.activity.PerformActivationKey(message.obj.toString());
      return;
    case 5: 
      this.activity.Perform_CheckAuthorization();
      return;
    case 6: 
      this.activity.Perform_CheckVersion_MioMapResource();
      return;
    case 7: 
      this.activity.Pressed_AuthFailed_Button_GoToMarket();
      return;
    case 8: 
      this.activity.GoTo_NetWork_Setting();
      return;
    case 10: 
      // For the m_SKU_ASMF SKU, code 10 runs an authorization check. Any other SKU enters state 23
      // before registering, so a later getMapDownloadError reply is matched against case 23 in
      // MioDownloadCallback.
      if (this.activity.mCurrentSkuID.equals(this.activity.m_SKU_ASMF))
      {
        this.activity.Perform_CheckAuthorization();
        return;
      }
      this.activity.m_serverconnected_state = 23;
      this.activity.Perform_RegisterAp();
      return;
    case 11: 
      this.activity.mIslicenseFileEqualToFree = true;
      return;
    case 14: 
      this.activity.Perform_SetSystemVolume(Integer.parseInt(message.obj.toString()));
      return;
    }
  }
}
