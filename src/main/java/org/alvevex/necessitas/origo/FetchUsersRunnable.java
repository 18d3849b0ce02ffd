/*
 * Run on the UI thread by allow() once the licence SDK accepts; it hands UserInfo.fetchUsers the
 * activity and its UserInfoListener.
 */
package org.alvevex.necessitas.origo;

import app.license.UserInfo;

/**
 * Runnable that logs, then fetches users into the activity's mUserInfo.
 */
class FetchUsersRunnable
        implements Runnable
{
    final QtActivity activity;

    FetchUsersRunnable(QtActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Logger.d("MIO-MAP", "allow");
        UserInfo.fetchUsers(activity, activity.mUserInfo);
    }

}
