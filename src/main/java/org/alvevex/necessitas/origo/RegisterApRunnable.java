/*
 * Builds a registration request for the activity's download service and hands it to registerAp on
 * that service. A new Userinfo is filled from the activity's current SKU, user ids, region,
 * product key, map version and app version, then copied field by field into a nine-entry list. A
 * flag tells the service whether to contact the server. Every value is read from the activity when
 * run executes, so the SKU, UUIDs, region and connection state must be set before the runnable is
 * posted.
 */
package org.alvevex.necessitas.origo;

import JavaCallC.JCCInterface;

import android.os.RemoteException;

import java.util.ArrayList;

class RegisterApRunnable
  implements Runnable
{
  final QtActivity activity;

  RegisterApRunnable(QtActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    try
    {
      // Stays false unless the SKU and connection-state checks further down set it, so registerAp
      // can be called without asking it to reach the server.
      boolean connectServer = false;
      // Without a bound download service nothing is registered and the runnable does nothing.
      if (activity.mMioDownloadService != null)
      {
        QtActivity.Userinfo userInfo = new QtActivity.Userinfo(activity);
        // Every SKU comparison below calls equals on mCurrentSkuID, so it must not be null once
        // the service is bound.
        userInfo.Sku_ID = activity.mCurrentSkuID;
        // UserUid depends on the SKU pair; the AGP and ASM SKUs set it only for in-app purchases,
        // otherwise it keeps the Userinfo default.
        if ((activity.mCurrentSkuID.equals(activity.m_SKU_AFFF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_AFFP)))
          userInfo.UserUid = activity.mFETUUID;
        else if ((activity.mCurrentSkuID.equals(activity.m_SKU_ATMF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_ATMP)))
          userInfo.UserUid = activity.mTWMUUID;
        else if ((activity.mCurrentSkuID.equals(activity.m_SKU_AGPF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_AGPP)))
        {
          if (activity.m_bIsInAppPurchase)
            userInfo.UserUid = activity.mGPUUID;
        }
        else if (((activity.mCurrentSkuID.equals(activity.m_SKU_ASMF)) || (activity.mCurrentSkuID.equals(activity.m_SKU_ASMP))) && activity.m_bIsInAppPurchase)
          userInfo.UserUid = activity.mSMUUID;

        userInfo.Region_ID = activity.m_MapRegion_id;
        userInfo.Product_ID = activity.Get_UU_ID();
        userInfo.Product_KEY = activity.Get_productkey();
        userInfo.Map_version = activity.Get_mapversion();
        // Apksign is the only field taken from JCCInterface rather than from the activity.
        userInfo.Apksign = JCCInterface.getAshc();
        userInfo.apversion = activity.Get_App_VersionName();
        Logger.d("MIO-MAP", "apversion : " + userInfo.apversion);
        userInfo.protect = activity.Get_protect();
        // Nine fields in the same order as the getLicenseFile list; keep both lists in step.
        ArrayList argumentsList = new ArrayList();
        argumentsList.add(userInfo.Sku_ID);
        argumentsList.add(userInfo.UserUid);
        argumentsList.add(userInfo.Product_ID);
        argumentsList.add(userInfo.Region_ID);
        argumentsList.add(userInfo.Map_version);
        argumentsList.add(userInfo.Product_KEY);
        argumentsList.add(userInfo.Apksign);
        argumentsList.add(userInfo.apversion);
        argumentsList.add(userInfo.protect);

        // ask the server only for non-ASMF SKUs in connection state 23
        if((!activity.mCurrentSkuID.equals(activity.m_SKU_ASMF)))
        {
            // Example: SKU m_SKU_AFFF in state 23 gives true; the same SKU in any other state, or
            // m_SKU_ASMF in state 23, leaves it false.
            if (activity.m_serverconnected_state == 23)
                connectServer = true;
        }
        activity.mMioDownloadService.registerAp(argumentsList, connectServer);
      }
    }
    catch (RemoteException e)
    {
      // A remote failure is only printed; registration is not retried.
      e.printStackTrace();
    }
  }
}
