/*
 * Handles the user info returned by a license check and posts the work to the UI thread. When
 * m_bAuth_FET_SKU is set, it stores a user uid in mFETUUID and clears mActivationKey. In purchase
 * state 6 it then uses isUUIDequalToIMEI and Perform_CheckRegisterAP to choose the state to enter
 * before calling Perform_RegisterAp, whose reply MioDownloadCallback handles according to that
 * state.
 */
package org.alvevex.necessitas.origo;

import app.license.LicenseResponseListener;
import app.license.UserInfo;

class UserInfoListener
  implements LicenseResponseListener
{
  final QtActivity activity;
  
  UserInfoListener(QtActivity activity)
  {
    this.activity = activity;
  }
  
  public void response(final UserInfo[] infos)
  {
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (UserInfoListener.this.activity.m_bAuth_FET_SKU)
        {
          StringBuilder builder = new StringBuilder();
          Logger.d("MIO-MAP", "UserInfoCallback - Customer_license_checking.enable_FET && m_bAuth_FET_SKU");
          int i = infos.length;
          // Each entry overwrites mFETUUID, so the last element's userUid is kept; an empty array
          // leaves the field unchanged.
          for (int j = 0; j < i; j++)
          {
            UserInfo info = infos[j];
            builder.append("============\n");
            builder.append("Client Package: " + info.clientName + "\n");
            builder.append("App Package: " + UserInfoListener.this.activity.getPackageName() + "\n");
            builder.append("UserId: " + info.userId + "\n");
            builder.append("UserUid: " + info.userUid + "\n");
            builder.append("============\n");
            UserInfoListener.this.activity.mFETUUID = info.userUid;
          }
          UserInfoListener.this.activity.mActivationKey = "";
          // Registration happens here only in state 6, the state that FetCheckRunnable answers
          // with checkLicenseForPurchase; in other states the uid is stored and nothing else
          // happens.
          if (UserInfoListener.this.activity.m_serverconnected_state == 6)
          {
            Logger.d("MIO-MAP", "UserInfoCallback - m_purchase_register_state");
            // When isUUIDequalToIMEI is true, registration runs directly in state 6.
            if (!UserInfoListener.this.activity.isUUIDequalToIMEI())
            {
              UserInfoListener.this.activity.m_serverconnected_state = 8;
              Logger.d("MIO-MAP", "UserInfoCallback - m_purchase_check_regap_androidid_state");
              // State 8 is set during the check. Result 1 registers under state 9, so a successful
              // reply moves to 10 in MioDownloadCallback. Result 0 registers under state 6 again,
              // and any other result only logs and leaves the state at 8.
              int k = UserInfoListener.this.activity.Perform_CheckRegisterAP(false);
              if (k == 1)
              {
                UserInfoListener.this.activity.m_serverconnected_state = 9;
                UserInfoListener.this.activity.Perform_RegisterAp();
              }
              else if (k == 0)
              {
                UserInfoListener.this.activity.m_serverconnected_state = 6;
                UserInfoListener.this.activity.Perform_RegisterAp();
              }
              else
              {
                Logger.d("MIO-MAP", "UserInfoCallback failed.");
              }
            }
            else
            {
              UserInfoListener.this.activity.Perform_RegisterAp();
            }
          }
        }
      }
    });
  }
}
