/*
 * Static helpers that inspect the installed store client package through PackageManager and
 * content providers, and steer the user to install or upgrade it. Presence is proven by matching
 * the package's signing certificate against a stored hex string. Capability is proven by
 * version-code thresholds and a provider query per purchase type. When the client is missing or
 * old, callers either show a dialog whose listeners dismiss it, open the download page and
 * possibly finish the activity, or launch the download page directly. No state is kept between
 * calls, so every check queries the system again.
 */
package app.purchase.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import java.util.ResourceBundle;

import app.license.DenialReason;
import app.license.ResultCallback;

public final class ClientUtils
{

    /**
     * Package name used in every PackageManager lookup here; the signature, version and label
     * checks all refer to this installed package.
     */
    public static final String CLIENT_PACKAGE = "net.smart.appstore.client";

    /**
     * Purchase type codes accepted by isSupported; any other value makes it return false before
     * the provider is queried.
     */
    public static final int SELF_PURCHASE_TYPE = 10;

    public static final int SERVER_PRODUCT_PURCHASE_TYPE = 11;

    /**
     * Expected signing certificate in the hex-character form that Signature.toCharsString
     * produces, compared as an exact string.
     */
    private static final String CLIENT_SIGNATURE = "30820259308201c2a00302010202044ac035ac300d06092a864886f70d01010505003071310b3009060355040613025457310f300d0603550408130654616977616e310f300d06035504071306546169706569310f300d060355040a13066665746e6574310b3009060355040b130269743122302006035504031319636c69656e742e61707073746f72652e736d6172742e6e6574301e170d3039303932383034303335365a170d3337303231333034303335365a3071310b3009060355040613025457310f300d0603550408130654616977616e310f300d06035504071306546169706569310f300d060355040a13066665746e6574310b3009060355040b130269743122302006035504031319636c69656e742e61707073746f72652e736d6172742e6e657430819f300d06092a864886f70d010101050003818d00308189028181008c43cc4f77e5b03395b048531080cdd201045076442955f4eb51589bdb03f3b4c5aa47ba5749254282ec7bd825d6da8a4669ec1c4be876cece47f3c8a8ece800e8d648af077a45a0f7a63837b6ca2033af80a04c98185e176a62141838757cdbf5cd18bdbfdc38e3f61a42ac931f03f1df59594c86bc8ef03324b751b2fa4bb50203010001300d06092a864886f70d01010505000381810042caea4e62ad108484029a5ed7982230efada3e5326dca6f96af2ffa2a0ab9f5fd99d5994888108479f6968800d655f1790838524210524fbfee989bd8529d061f06b42c87fae6e3658c2c8b111ea4e413df95ad4ef66fdd863d014180981f236726c9583721623073c345d02b5726958edaed30bd31328b49f59a5b9f3eb0ba";

    /**
     * Provider table queried by isSdkCancelEnabled, filtered by the calling app's package name.
     */
    private static final Uri PROCESS_URI = Uri.parse("content://net.fet.android.appstore.client.provider.SdkProcess/Processes");

    /**
     * Builds a localized two-button dialog, where shouldUpgrade only chooses the message text.
     * Continue opens the download page, while Cancel and back-press just dismiss, so the activity
     * keeps running.
     */
    static void showClientRequiredDialog(Activity activity, boolean shouldUpgrade)
    {
        ResourceBundle bundle = Messages.getBundle();

        String label_cancel = bundle.getString("Btn.cancel");
        String label_continue = bundle.getString("Btn.continue");
        String title = bundle.getString("Msg.downloadClient");

        String message = null;

        if (shouldUpgrade)
        {
            message = bundle.getString("AppSelfPurchase.clientNeedUpgrade");
        }
        else
        {
            message = bundle.getString("AppSelfPurchase.clientNeedInstall");
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(label_continue, new ActivityDownloadClickListener(activity))
                .setNegativeButton(label_cancel, new DismissClickListener())
                .setOnCancelListener(new DismissCancelListener())
                .show();
    }

    /**
     * Returns true only when the client is installed with versionCode of at least 160, the type is
     * one of the two known codes, and the client's support provider answers 1 in the first column
     * of its first row. For example, versionCode 159 returns false before any query, and type 12
     * returns false at the switch.
     */
    public static final boolean isSupported(int purchaseType, Context context)
    {
        boolean support = false;

        PackageManager packageManager = context.getPackageManager();

        // 1. client
        try
        {
            if (packageManager.getPackageInfo(CLIENT_PACKAGE, PackageManager.GET_ACTIVITIES).versionCode < 160)
            {
                return support;
            }
        }
        catch (NameNotFoundException e)
        {
            return support;
        }

        // 2. type
        String type = null;

        switch (purchaseType)
        {
            case SELF_PURCHASE_TYPE:
                type = "AppSelfPurchase";
                break;
            case SERVER_PRODUCT_PURCHASE_TYPE:
                type = "ServerProductPurchase";
                break;
            default:
                return support;
        }

        // 3. Client API
        Uri uri = Uri.parse("content://net.smart.appstore.client.provider.SdkProvider/Support/" + type);

        // The SDK version string is passed as the selection arguments; a null cursor or an empty
        // result leaves support false.
        Cursor cursor = context.getContentResolver().query(uri, null, null,
                new String[]{
                "3.0.2"
                }, null);

        if (cursor != null && cursor.moveToNext())
        {
            try
            {
                support = cursor.getInt(0) == 1;
            }
            catch (Exception e)
            {
                // A failing column read is logged and treated as unsupported, and the cursor is
                // still closed in finally.
                Logger.error("ClientUtils.isSupport(" + purchaseType + ")", e, ClientUtils.class);
            }
            finally
            {
                cursor.close();
            }
        }

        return support;
    }

    /**
     * True when any of the client's certificates equals CLIENT_SIGNATURE; a missing package gives
     * false. The loop does not stop at a match, so one matching certificate among several is
     * enough.
     */
    public static boolean hasValidSignature(Context context)
    {
        boolean valid = false;

        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(CLIENT_PACKAGE, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            for (Signature signature : signatures)
            {
                if (signature.toCharsString().equals(CLIENT_SIGNATURE))
                {
                    valid = true;
                }
            }
        }
        catch (NameNotFoundException e)
        {
        }

        return valid;
    }

    /**
     * Acts only when the client is genuine but older than version 300. A Service opens the
     * download page and stops itself, and an Activity gets the install dialog. Any other Context
     * opens the page and reports MUST_UPDATE_SMART_CLIENT, so resultCallback must be non-null on
     * that path only. The return value says whether enforcement happened, not whether the user
     * upgraded.
     */
    public static boolean enforceClientUpgrade(Context context, ResultCallback resultCallback)
    {
        boolean enforced = false;

        if (ClientUtils.hasValidSignature(context) && !ClientUtils.isClientUpToDate(context))
        {
            enforced = true;

            boolean handled = false;

            if (context instanceof Service)
            {
                ClientUtils.openDownloadPage(context);

                ((Service) context).stopSelf();

                handled = true;
            }
            else if (context instanceof Activity)
            {
                ClientUtils.showInstallDialog(context);

                handled = true;
            }

            if (!handled)
            {
                ClientUtils.openDownloadPage(context);

                resultCallback.dontAllow(DenialReason.MUST_UPDATE_SMART_CLIENT, null);
            }
        }

        return enforced;
    }

    /**
     * Threshold is versionCode 300: 299 gives false and 300 gives true. An absent package also
     * gives false.
     */
    public static final boolean isClientUpToDate(Context context)
    {
        boolean clientUpToDate = false;

        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;

        try
        {
            packageInfo = packageManager.getPackageInfo(CLIENT_PACKAGE, PackageManager.GET_ACTIVITIES);

            int versionCode = packageInfo.versionCode;
            
            Logger.debug("Smart versionCode: " + versionCode, ClientUtils.class);

            if (versionCode < 300)
            {
                Logger.debug("Smart versionCode < 300 ", ClientUtils.class);

                clientUpToDate = false;
            }
            else
            {
                Logger.debug("Smart versionCode is >= 300 ", ClientUtils.class);

                clientUpToDate = true;
            }
        }
        catch (NameNotFoundException e)
        {
            clientUpToDate = false;
        }

        return clientUpToDate;
    }

    /**
     * Every choice here is meant to end the activity: Continue opens the download page and then
     * finishes, and Cancel or back-press finish. With a non-Activity context the dialog is only
     * dismissed.
     */
    public static void showInstallDialog(Context context)
    {
        ResourceBundle bundle = Messages.getBundle();

        String label_cancel = bundle.getString("Btn.cancel");
        String label_continue = bundle.getString("Btn.continue");
        String title = bundle.getString("Msg.downloadClient");

        String message = bundle.getString("AppSelfPurchase.clientNeedInstall");

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(label_continue, new DownloadOnClickListener(context))
                .setNegativeButton(label_cancel, new FinishOnClickListener(context))
                .setOnCancelListener(new FinishOnCancelListener(context))
                .show();
    }

    public static final void openDownloadPage(Context context)
    {
        Uri uri = Uri.parse("https://downloads.example/appserver/storeclient.apk");

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // FLAG_ACTIVITY_NEW_TASK is required because this may be called with a Service or other
        // non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Reads the display label from the client's ApplicationInfo, with GET_UNINSTALLED_PACKAGES
     * widening the lookup. It falls back to the bundle's Client.label when the package is unknown.
     */
    public static final String getClientLabel(Context context)
    {
        PackageManager packageManager = context.getPackageManager();

        String clientLabel = null;

        try
        {
            ApplicationInfo info = packageManager.getApplicationInfo(CLIENT_PACKAGE, PackageManager.GET_UNINSTALLED_PACKAGES);

            clientLabel = info.loadLabel(packageManager).toString();
        }
        catch (NameNotFoundException e)
        {
            ResourceBundle bundle = Messages.getBundle();

            clientLabel = bundle.getString("Client.label");
        }

        return clientLabel;
    }

    /**
     * Looks up this app's row in the process provider and returns true only if its sdk_cancel
     * column is 1. A null cursor or no matching row gives false.
     */
    public static boolean isSdkCancelEnabled(Context context)
    {
        boolean allowed = false;

        String packageName = context.getPackageName();

        String[] projection = new String[]{
            "sdk_cancel"
        };

        String selection = "packageName=?";

        String[] selectionArgs = new String[]{packageName};

        Cursor cursor = context.getContentResolver().query(PROCESS_URI, projection, selection, selectionArgs, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    allowed = cursor.getInt(0) == 1;
                }
            }
            finally
            {
                // Close failures are swallowed so they cannot replace the result already read.
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return allowed;
    }

    /**
     * Returns whether a finish was requested; for Service or application contexts it does nothing,
     * so dialog listeners can call it whatever context they hold.
     */
    static boolean finishActivity(Context context)
    {
        boolean finished = false;

        if (context instanceof Activity)
        {
            ((Activity) context).finish();

            finished = true;
        }

        return finished;
    }
}
