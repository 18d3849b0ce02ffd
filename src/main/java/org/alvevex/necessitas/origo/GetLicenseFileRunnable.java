/*
 * Builds the nine-value user list from the activity's state and asks the bound download service
 * for the licence file. Perform_GetLicenseFile queues it on the activity's single service thread.
 * The product key is refreshed from the encrypted preference first, so Get_productkey returns the
 * decrypted value. If the service has not connected yet, nothing is sent.
 */
package org.alvevex.necessitas.origo;

import JavaCallC.JCCInterface;

import android.os.RemoteException;

import java.util.ArrayList;

class GetLicenseFileRunnable
  implements Runnable
{
  final QtActivity activity;

  GetLicenseFileRunnable(QtActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    try
    {
      // Runs before the service check, so the key is decrypted even when no service is bound.
      activity.Perform_AESDecrypt("PREF_CURRENT_Product_Key");

      if (activity.mMioDownloadService != null)
      {
        // Userinfo starts with every field set to "". A SKU that matches no pair, or an AGP or ASM
        // SKU without an in-app purchase, therefore sends "" as UserUid.
        QtActivity.Userinfo userInfo = new QtActivity.Userinfo(activity);
        userInfo.Sku_ID = activity.mCurrentSkuID;
        // Same SKU-to-UserUid mapping as registerAp; an unmatched SKU leaves UserUid unset.
        if ((activity.mCurrentSkuID.equals(activity.m_SKU_AFFF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_AFFP)))
          userInfo.UserUid = activity.mFETUUID;
        else if ((activity.mCurrentSkuID.equals(activity.m_SKU_ATMF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_ATMP)))
          userInfo.UserUid = activity.mTWMUUID;
        else if ((activity.mCurrentSkuID.equals(activity.m_SKU_AGPF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_AGPP)))
        {
          // Unlike Get_UserInfoList, which always sends "" for the AGP and ASM pairs, this list
          // sends their uid when m_bIsInAppPurchase is true. Example: AGPP with m_bIsInAppPurchase
          // true sends mGPUUID.
          if (activity.m_bIsInAppPurchase)
            userInfo.UserUid = activity.mGPUUID;
        }
        else if (((activity.mCurrentSkuID.equals(activity.m_SKU_ASMF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_ASMP))) && activity.m_bIsInAppPurchase)
          userInfo.UserUid = activity.mSMUUID;
        // The remaining fields are read fresh on each run. The product key was just decrypted, and
        // the map version is whatever the last map request stored.
        userInfo.Region_ID = activity.m_MapRegion_id;
        userInfo.Product_ID = activity.Get_UU_ID();
        userInfo.Product_KEY = activity.Get_productkey();
        userInfo.Map_version = activity.Get_mapversion();
        userInfo.Apksign = JCCInterface.getAshc();
        userInfo.apversion = activity.Get_App_VersionName();
        Logger.d("MIO-MAP", "apversion : " + userInfo.apversion);
        userInfo.protect = activity.Get_protect();
        
        // Same nine fields in the same order as the registerAp list.
        ArrayList parameters = new ArrayList();
        parameters.add(userInfo.Sku_ID);
        parameters.add(userInfo.UserUid);
        parameters.add(userInfo.Product_ID);
        parameters.add(userInfo.Region_ID);
        parameters.add(userInfo.Map_version);
        parameters.add(userInfo.Product_KEY);
        parameters.add(userInfo.Apksign);
        parameters.add(userInfo.apversion);
        parameters.add(userInfo.protect);
        
        // Passed as false on every call, unlike registerAp, where it is true in connection state
        // 23.
        boolean isAskServer = false;

        
        // The call is made on the service thread, so it waits for any service calls queued before
        // it.
        activity.mMioDownloadService.getLicenseFile(parameters,isAskServer);
      }
    }
    catch (RemoteException e)
    {
      // A remote failure is only printed; the license request is not retried.
      e.printStackTrace();
    }
  }
}
