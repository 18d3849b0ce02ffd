/*
 * Compile-time constants shared by the licence gate, the licence checker and the ad work thread;
 * nothing here changes at run time. Every field is a static final primitive or String set to a
 * literal, so javac copies the value into each class that reads it, and an edit here only takes
 * effect in classes compiled again with it.
 */
package ad.fetch;

/**
 * Settings of the store SDK: log flags, features, this app's id in the store, the store app's
 * component, action and extra names, and the versions sent to it.
 */
public class AdConfig
{
    // Log flags
    public static final boolean DEBUG = false;
    /**
     * A false flag makes a guarded block such as if (AdConfig.DEBUG_LOG) dead code that javac
     * leaves out, so turning one on needs a rebuild but costs nothing while it is off.
     */
    public static final boolean DEBUG_LOG = false;
    public static final boolean VERBOSE_LOG = false;
    /**
     * ContinueListener and LicenseChecker test ERROR_LOG before logging errors, while WorkThread
     * tests LOG_ERRORS; both are true, so switching off one still leaves the other's errors
     * logged.
     */
    public static final boolean ERROR_LOG = true;
    public static final boolean LOG_ERRORS = true;
    public static final boolean LOG_FLAG_G = false;
    public static final boolean LOG_FLAG_I = false;
    public static final boolean LOG_FLAG_J = false;

    // Features
    public static final boolean FEATURE_A = false;
    public static final boolean FEATURE_B = false;
    public static final boolean FEATURE_C = false;
    public static final boolean FEATURE_D = false;
    public static final boolean FEATURE_E = false;

    // This app in the store
    public static final String APP_ID = "com.miomap.MiNavi2012";
    /**
     * The store's licence signing key (X.509, Base64). It is not in this tree, so every licence
     * fails verification.
     */
    public static final String PUBLIC_KEY = "";

    // The store app
    public static final String STORE_PACKAGE = "net.emome.hamiapps.am";
    public static final String STORE_SERVICE = "net.emome.hamiapps.am.store.StoreService";
    public static final String LICENSE_ACTIVITY = "net.emome.hamiapps.am.license.LicenseActivity";
    public static final String UPDATE_ACTIVITY = "net.emome.hamiapps.am.update.UpdateActivity";
    public static final String PURCHASE_ACTIVITY = "net.emome.hamiapps.am.store.PurchaseActivity";
    public static final String LOGIN_ACTIVITY = "net.emome.hamiapps.am.user.LoginActivity";
    public static final String LAUNCH_RECEIVER = "net.emome.hamiapps.am.receiver.AppLaunchReceiver";

    /**
     * Actions and extra keys are matched as exact strings on the receiving side, so each must keep
     * the store app's spelling exactly.
     */
    public static final String ACTION_LICENSE = "net.emome.hamiapps.am.action.LICENSE";
    public static final String ACTION_UPDATE = "net.emome.hamiapps.am.action.UPDATE";
    public static final String ACTION_PURCHASE = "net.emome.hamiapps.am.action.PURCHASE";
    public static final String ACTION_LOGIN = "net.emome.hamiapps.am.action.LOGIN";
    public static final String ACTION_APP_LAUNCH = "net.emome.hamiapps.am.action.APP_LAUNCH";

    public static final String EXTRA_API_VERSION = "net.emome.hamiapps.am.extra.API_VERSION";
    public static final String EXTRA_PACKAGE_NAME = "net.emome.hamiapps.am.extra.PACKAGE_NAME";
    public static final String EXTRA_VERSION_CODE = "net.emome.hamiapps.am.extra.VERSION_CODE";
    public static final String EXTRA_MODE = "net.emome.hamiapps.am.extra.MODE";
    public static final String EXTRA_PRODUCT_ID = "net.emome.hamiapps.am.extra.PRODUCT_ID";
    public static final String EXTRA_PRODUCT_IDS = "net.emome.hamiapps.am.extra.PRODUCT_IDS";
    public static final String EXTRA_PURCHASE_OPTION = "net.emome.hamiapps.am.extra.PURCHASE_OPTION";
    public static final String EXTRA_PURCHASE_DATA = "net.emome.hamiapps.am.extra.PURCHASE_DATA";
    public static final String EXTRA_PURCHASE_SIGNATURE = "net.emome.hamiapps.am.extra.PURCHASE_SIGNATURE";
    public static final String EXTRA_TRANSACTION_ID = "net.emome.hamiapps.am.extra.TRANSACTION_ID";
    public static final String EXTRA_TRANSACTION_DATA = "net.emome.hamiapps.am.extra.TRANSACTION_DATA";

    // Versions
    public static final int API_VERSION = 1;
    /**
     * WorkThread.fetchAdInfo also sends this, giving version=android-1.0 with the value here.
     */
    public static final String VERSION = "1.0";

    /**
     * Where the store app is downloaded; UpdateHelper appends the query.
     */
    public static final String AM_DOWNLOAD_URL = "http://am-server.example/AM/download?";
}
