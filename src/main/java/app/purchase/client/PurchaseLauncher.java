/*
 * Validates a server-product purchase request and, when the signed client is present and supports
 * self purchase, hands it to the client through an action intent. The intent carries the SDK
 * version, the caller's package and the arguments. Both public methods share doPurchase and differ
 * only in whether a missing or outdated client also triggers an install or upgrade dialog.
 * Outcomes are returned as int codes, while bad arguments throw IllegalArgumentException.
 */
package app.purchase.client;

import android.app.Activity;
import android.content.Intent;

public final class PurchaseLauncher
{

    public static final int RESULT_SUCCESS = 1;

    public static final int RESULT_NOT_INSTALLED = 2;

    public static final int RESULT_NEED_UPGRADE = 3;

    public static final int purchase(Activity activity, String storeName, String paymentId, String dMd5)
    {
        return doPurchase(activity, storeName, paymentId, dMd5, false);
    }

    /**
     * Checks run in order: null activity, blank fields, then a paymentId pattern of 1 to 64 ASCII
     * letters or digits (for example, "AB-12" fails on the hyphen), then the signature, then
     * support. Only the final branch starts an activity.
     */
    private static final int doPurchase(Activity activity, String storeName, String paymentId, String dMd5, boolean isShowDialog)
    {
        int result = RESULT_SUCCESS;

        if (activity == null)
        {
            throw new IllegalArgumentException("Activity is null.");
        }

        if (isBlank(storeName))
        {
            throw new IllegalArgumentException("StoreName is blank.");
        }

        if (isBlank(paymentId))
        {
            throw new IllegalArgumentException("PaymentId is blank.");
        }

        if (isBlank(dMd5))
        {
            throw new IllegalArgumentException("DMD5 is blank.");
        }

        if (!paymentId.matches("[0-9a-zA-Z]{1,64}"))
        {
            throw new IllegalArgumentException("PaymentId(" + paymentId + ") is illegal.");
        }

        if (!ClientUtils.hasValidSignature(activity))
        {
            if (isShowDialog)
            {
                ClientUtils.showClientRequiredDialog(activity, false);
            }

            result = RESULT_NOT_INSTALLED;
        }
        else if (!ClientUtils.isSupported(
                ClientUtils.SELF_PURCHASE_TYPE,
                activity))
        {
            if (isShowDialog)
            {
                ClientUtils.showClientRequiredDialog(activity, true);
            }

            result = RESULT_NEED_UPGRADE;
        }
        else
        {
            // sdkVer repeats the version string that isSupported sends to the support provider.
            Intent intent = new Intent("net.smart.appstore.client.action.SERVER_PROD_PURCHASE");

            intent.putExtra("sdkVer", "3.0.2");

            intent.putExtra("pkgId", activity.getPackageName());

            intent.putExtra("paymentId", paymentId);
            
            intent.putExtra("storeName", storeName);
            
            intent.putExtra("dMd5", dMd5);

            activity.startActivity(intent);
        }

        return result;
    }

    private static final boolean isBlank(String str)
    {
        // A null or whitespace-only string counts as blank.
        return str == null ? true : str.trim().length() == 0;
    }

    public static final int purchaseWithDialog(Activity activity, String storeName, String paymentId, String dMd5)
    {
        return doPurchase(activity, storeName, paymentId, dMd5, true);
    }
}
