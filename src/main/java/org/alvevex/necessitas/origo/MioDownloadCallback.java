/*
 * Receives callbacks from the map download service and posts each one to the activity's UI thread.
 * Progress, percent, install and version callbacks go to separate Runnable classes, and the total
 * size goes straight to JCCInterface. getMapDownloadError drives the activation and authorization
 * flow. It reads the activity's m_serverconnected_state and the first character of the reply, then
 * either reports a result to native code or moves to a new state and starts another request,
 * usually Perform_GetLicenseFile, so the next reply is matched against the new state.
 */
package org.alvevex.necessitas.origo;

import android.os.Bundle;

import JavaCallC.JCCInterface;

import com.quanotra.MioDownloadV2.IMioDownloadServiceCallback;

class MioDownloadCallback
  extends IMioDownloadServiceCallback.Stub
{
  final MioDownloadServiceConnection connection;
  
  MioDownloadCallback(MioDownloadServiceConnection connection)
  {
    this.connection = connection;
  }
  
  /**
   * Callbacks arrive through the binder, so the work is posted to the UI thread rather than run
   * here.
   */
  public void getMapDataRemoveProgress(Bundle bundle)
  {
    this.connection.activity.runOnUiThread(new MapDataRemoveProgressRunnable(this, bundle));
  }
  
  public void getMapDownloadError(final Bundle bundle)
  {
    this.connection.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The reply must be non-empty: substring(0, 1) throws on an empty string, and a missing
        // error.message key gives null.
        String str = bundle.getString("error.message");
        Logger.i("Qt", "getMapDownloadError: " + str);
        Logger.i("Qt", "getMapDownloadError state: " + MioDownloadCallback.this.connection.activity.m_serverconnected_state);
        // Reacts to the server reply ("S..." success, "E..." error) according to the current connection state
        switch (MioDownloadCallback.this.connection.activity.m_serverconnected_state)
        {
        // States without their own case behave like state 0: they forward "E" replies and ignore
        // everything else.
        default: 
          if (str.substring(0, 1).equals("E")) {
            MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          }
          return;
        case 0: 
          if (str.substring(0, 1).equals("E")) {
            MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          }
          return;
        case 1: 
          // In state 1 a success saves mActivationKey through Perform_AESEncrypt under
          // PREF_CURRENT_Product_Key, then moves to state 2 and fetches the license file; an "S"
          // reply in state 2 then reports activation status 1.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.Perform_AESEncrypt("PREF_CURRENT_Product_Key", MioDownloadCallback.this.connection.activity.mActivationKey);
            MioDownloadCallback.this.connection.activity.m_serverconnected_state = 2;
            MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
            return;
          }
          // When str equals m_Errorcode_product_key_isnotexist, m_Errorcode_sw_key_hasactivated or
          // m_Errorcode_product_key_hasactivated, activation status 0 is reported instead of the
          // raw text. Any other non-"S" reply goes to NativeMapDownloadError.
          if ((!str.equals(MioDownloadCallback.this.connection.activity.m_Errorcode_product_key_isnotexist)) && (!str.equals(MioDownloadCallback.this.connection.activity.m_Errorcode_sw_key_hasactivated)) && (!str.equals(MioDownloadCallback.this.connection.activity.m_Errorcode_product_key_hasactivated)))
          {
            MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeActivateStatusFromServer(0);
          return;
        case 2: 
        case 3: 
        case 5: 
        case 22: 
          // These states start no further request: success reports activation status 1, and
          // anything else passes the text to NativeMapDownloadError without changing the state.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.NativeActivateStatusFromServer(1);
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          return;
        case 4: 
          // Success moves from state 4 to 5 and fetches the license file, so the next "S" reply
          // reaches the branch above and reports activation status 1.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.m_serverconnected_state = 5;
            MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          return;
        case 6: 
          // State 6 is the purchase state that FetCheckRunnable and UserInfoListener also test.
          // Success moves to 7, while failure reports activation status 0 rather than an error
          // message.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.m_serverconnected_state = 7;
            MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeActivateStatusFromServer(0);
          return;
        case 7: 
        case 10: 
          // States 7 and 10 follow the license fetches started from states 6 and 9. Here a failure
          // also reports activation status 0.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.NativeActivateStatusFromServer(1);
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeActivateStatusFromServer(0);
          return;
        case 9: 
          // UserInfoListener sets state 9 before registering when Perform_CheckRegisterAP returns
          // 1; a successful registration moves on to state 10.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.m_serverconnected_state = 10;
            MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeActivateStatusFromServer(0);
          return;
        case 14: 
          // Success moves from state 14 to 15, and state 15 is handled together with state 12
          // below.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.m_serverconnected_state = 15;
            MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          return;
        case 11: 
          // On failure in state 11, the SKUs m_SKU_AFFP, m_SKU_ATMP, m_SKU_ASMF and m_SKU_ACHP get
          // authorization status 1, and every other SKU gets status 2.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.m_serverconnected_state = 12;
            MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
            return;
          }
          if ((MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_AFFP)) || (MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_ATMP)) || (MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_ASMF)) || (MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_ACHP)))
          {
            MioDownloadCallback.this.connection.activity.NativeAuthorizationStatusFromServer(1);
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeAuthorizationStatusFromServer(2);
          return;
        case 12: 
        case 15: 
          // After the license fetch, an "E" reply gives the same SKU-based status 1 or 2 as state
          // 11 and an "S" reply gives 0. Any other first character is ignored.
          if (str.substring(0, 1).equals("E"))
          {
            if ((MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_AFFP)) || (MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_ATMP)) || (MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_ASMF)) || (MioDownloadCallback.this.connection.activity.mCurrentSkuID.equals(MioDownloadCallback.this.connection.activity.m_SKU_ACHP)))
            {
              MioDownloadCallback.this.connection.activity.NativeAuthorizationStatusFromServer(1);
              return;
            }
            MioDownloadCallback.this.connection.activity.NativeAuthorizationStatusFromServer(2);
            return;
          }
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.NativeAuthorizationStatusFromServer(0);
            return;
          }
          break;
        case 13: 
          // In state 13 only errors are acted on, reported as authorization status 1 for every
          // SKU; success is ignored.
          if (str.substring(0, 1).equals("E"))
          {
            MioDownloadCallback.this.connection.activity.NativeAuthorizationStatusFromServer(1);
            return;
          }
          break;
        case 19: 
          // State 19 is entered from state 17 just before Perform_RegisterAp. A successful
          // registration moves to 22 and fetches the license file, and state 22 then reports
          // activation status 1.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.m_serverconnected_state = 22;
            MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
            return;
          }
          MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          return;
        case 17: 
          // On an "S" reply in state 17, the license file is fetched directly under state 18 when
          // isUUIDequalToIMEI is true; otherwise the registration is checked first.
          if (str.substring(0, 1).equals("E"))
          {
            MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
            return;
          }
          if (str.substring(0, 1).equals("S")) {
            if (!MioDownloadCallback.this.connection.activity.isUUIDequalToIMEI())
            {
              MioDownloadCallback.this.connection.activity.m_serverconnected_state = 21;
              // Perform_CheckRegisterAP returning 1 leads straight to the license fetch under
              // state 18. A 0 leads to a second check under state 20, and any other value passes
              // str to NativeMapDownloadError. For example, a first result of 0 and a second of 1
              // sets state 21, then 20, then 19 before Perform_RegisterAp is called.
              int i = MioDownloadCallback.this.connection.activity.Perform_CheckRegisterAP(false);
              if (i == 1)
              {
                MioDownloadCallback.this.connection.activity.m_serverconnected_state = 18;
                MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
              }
              else if (i == 0)
              {
                MioDownloadCallback.this.connection.activity.m_serverconnected_state = 20;
                int j = MioDownloadCallback.this.connection.activity.Perform_CheckRegisterAP(false);
                if ((j == 1) || (j == 0))
                {
                  MioDownloadCallback.this.connection.activity.m_serverconnected_state = 19;
                  MioDownloadCallback.this.connection.activity.Perform_RegisterAp();
                }
                else
                {
                  MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
                }
              }
              else
              {
                MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
              }
            }
            else
            {
              MioDownloadCallback.this.connection.activity.m_serverconnected_state = 18;
              MioDownloadCallback.this.connection.activity.Perform_GetLicenseFile();
              return;
            }
          }
          break;
        case 20: 
        // States 20, 21 and 24 forward only "E" replies; other replies leave the state as it is.
        case 21: 
        case 24: 
          if (str.substring(0, 1).equals("E")) {
            MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          }
          break;
        case 18: 
          // State 18 is set before a license fetch started from state 17. Here only errors lead to
          // a call.
          if (str.substring(0, 1).equals("E"))
          {
            MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
            return;
          }
          break;
        case 23: 
          // MessageHandler code 10 sets state 23 before Perform_RegisterAp. Success gives
          // authorization status 0, and errors are ignored.
          if (str.substring(0, 1).equals("S"))
          {
            MioDownloadCallback.this.connection.activity.NativeAuthorizationStatusFromServer(0);
            return;
          }
          break;
        case 25: 
          // In state 25 an error reply sends the version string "0.00" to
          // NativeMapVersionFromServer instead of passing on the error text.
          if (str.substring(0, 1).equals("E"))
          {
            MioDownloadCallback.this.connection.activity.NativeMapVersionFromServer("0.00");
            return;
          }
          break;
        case 26: 
          // State 26 forwards only "E" replies.
          if (str.substring(0, 1).equals("E")) {
            MioDownloadCallback.this.connection.activity.NativeMapDownloadError(str);
          }
          break;
        }
      }
    });
  }
  
  public void getMapDownloadPercent(Bundle bundle)
  {
    this.connection.activity.runOnUiThread(new MapDownloadPercentRunnable(this, bundle));
  }
  
  public void getMapDownloadTotalSize(final Bundle bundle)
  {
    this.connection.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Bundle.getInt returns 0 when mapsize.value is absent, so a missing size is passed on as
        // 0.
        JCCInterface.setMapDataSize(bundle.getInt("mapsize.value"));
      }
    });
  }
  
  public void getMapInstallProgress(Bundle bundle)
  {
    this.connection.activity.runOnUiThread(new MapInstallProgressRunnable(this, bundle));
  }
  
  public void getMapVersionFromServer(Bundle bundle)
  {
    this.connection.activity.runOnUiThread(new MapVersionFromServerRunnable(this, bundle));
  }
}
