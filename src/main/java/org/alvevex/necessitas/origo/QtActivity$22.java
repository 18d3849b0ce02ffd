package org.alvevex.necessitas.origo;

import app.license.UserInfo;

/**
 * Runnable that logs, then fetches users into the activity's mUserInfo.
 */
class QtActivity$22
        implements Runnable
{
    final QtActivity activity;

    QtActivity$22(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void run()
    {
        Logger.d("MIO-MAP", "allow");
        UserInfo.fetchUsers(activity, activity.mUserInfo);
    }

}
