/*
 * Runnable that, when run, has the activity's m_FET_Checker check the license for purchase "1",
 * passing that activity along.
 */
package org.alvevex.necessitas.origo;

class QtActivity$18
        implements Runnable
{
    final QtActivity activity;

    QtActivity$18(QtActivity paramQtActivity)
    {
        activity = paramQtActivity;
    }

    @Override
    public void run()
    {
        activity.m_FET_Checker.checkLicenseForPurchase("1", activity);
    }

}
