/*
 * Checks a client's signed license response for one app. verifyResponse first verifies a DSA
 * signature over the raw bytes with the app's public key, then parses the bytes into LicenseData.
 * The data must then match the device ID and package name, any user, IMEI and ICCID bindings, and
 * the start and end dates. When a client package was requested, at least one self-purchase entry
 * must also pass. Any failure returns null; success returns the parsed data.
 */
package app.license;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class LicenseVerifier
{
  private static final String KEY_ALGORITHM = "DSA";

  final ResultCallback callback;

  final String clientPackage;

  private final PublicKey publicKey;

  private final String deviceId;

  private final String packageName;

  private final String versionCode;

  /**
   * callback and clientPackage are package-visible so LicenseChecker.processQueue can read them.
   * The other values are fixed inputs for every response this verifier checks.
   */
  LicenseVerifier(PublicKey publicKey, String deviceId, String packageName, String versionCode, String clientPackage, ResultCallback callback)
  {
    this.publicKey = publicKey;
    this.deviceId = deviceId;
    this.packageName = packageName;
    this.versionCode = versionCode;
    this.clientPackage = clientPackage;
    this.callback = callback;
  }

  /**
   * Rejects at the first failing rule. The entry's identifier must equal the requested client
   * package, and each verifyBy flag set on it adds one comparison. The user check applies only
   * when licensedType is 1 and ignores case.
   */
  private boolean verifyPurchaseLicense(LicenseData licenseData, SelfPurchase aspl, String userId, String imei, String iccid, int licensedType)
  {
    LicenseLog.debug("verifyInAppPurchaseLicense...", getClass());
    LicenseLog.debug("aspl.verifyByUserId=" + aspl.verifyByUserId, getClass());
    LicenseLog.debug("aspl.verifyByIMEI=" + aspl.verifyByImei, getClass());
    LicenseLog.debug("aspl.verifyByICCID=" + aspl.verifyByIccid, getClass());
    LicenseLog.debug("aspl.verifyByVersion=" + aspl.verifyByVersion, getClass());
    LicenseLog.debug("aspl.verifyByExp=" + aspl.verifyByExp, getClass());
    
    // clientPackage is non-null here, because verifyPurchases returns early when it is null.
    if (!clientPackage.equals(aspl.identifier))
    {
      return false;
    }
    
    if (licensedType == 1) {
        LicenseLog.debug("verifyByUserId...", getClass());
        if (aspl.verifyByUserId) {
            if (!(licenseData.userId != null && userId != null && userId.equalsIgnoreCase(licenseData.userId))) {
                LicenseLog.debug("verifyByUserId Fail", getClass());
                return false;
            }
        }
    }

    if (aspl.verifyByImei)
    {
      // verifyResponse has already replaced a null imei or iccid with "0", so these equals calls
      // run on non-null strings.
      if (!imei.equals(licenseData.imei))
      {
        LicenseLog.debug("verifyByIMEI Fail", getClass());
        return false;
      }
    }

    if (aspl.verifyByIccid)
    {
      if (!iccid.equals(licenseData.iccid))
      {
        LicenseLog.debug("verifyByICCID Fail", getClass());
        return false;
      }
    }

    if (aspl.verifyByVersion)
    {
      if (!versionCode.equals(licenseData.versionCode))
      {
        LicenseLog.debug("verifyByVersion Fail", getClass());
        return false;
      }
    }

    if (aspl.verifyByExp)
    {
      // A missing expiration or time zone accepts the entry even though verifyByExp is set.
      if (aspl.expiration == null || aspl.timeZone == null)
        return true;

      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      df.setTimeZone(aspl.timeZone);
      String currentDateStr = df.format(new Date());

      String expirationDateStr = aspl.expiration;
      // Dates compare as yyyy-MM-dd strings formatted in the entry's time zone, and this matches
      // date order because both sides are zero-padded the same way. An expiration equal to today's
      // formatted date still passes.
      return expirationDateStr.compareTo(currentDateStr) >= 0;
    }

    return true;
  }

  /**
   * A null clientPackage passes. Otherwise a null or empty purchase list fails, and one passing
   * entry is enough.
   */
  private boolean verifyPurchases(LicenseData licenseData, String userId, String imei, String iccid, int licensedType)
  {
    if (clientPackage == null) {
      return true;
    }

    List<SelfPurchase> aspList = licenseData.selfPurchases;
    if (aspList == null || aspList.size() == 0)
    {
      return false;
    }

    for (SelfPurchase aspl : aspList)
    {
      if (verifyPurchaseLicense(licenseData, aspl, userId, imei, iccid, licensedType))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Missing bytes fail. An invalid key or a malformed signature is logged and returns false, and
   * only missing DSA support throws.
   */
  private boolean verifySignature(byte[] signature, byte[] data)
  {
    if (signature == null || data == null) {
        return false;
    }

    try
    {
      Signature sig = Signature.getInstance(KEY_ALGORITHM);
      sig.initVerify(publicKey);
      sig.update(data);

      if (!sig.verify(signature))
      {
        LicenseLog.error("Signature verification failed.", LicenseClient.class);
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (NoSuchAlgorithmException e)
    {
    	LicenseLog.error("NoSuchAlgorithmException", LicenseClient.class);
      throw new RuntimeException(e);
    }
    catch (InvalidKeyException e)
    {
    	LicenseLog.error("InvalidKeyException", LicenseClient.class);
    }
    catch (SignatureException e)
    {
    	LicenseLog.error("SignatureException", e, LicenseClient.class);
    }
    
    return false;
  }

  public LicenseData verifyResponse(String userId, String imei, String iccid, byte[] data, byte[] signature, int licensedType)
  {
    // Each check below returns null as soon as it fails, so later checks can rely on the earlier
    // ones having passed.
    boolean verified = verifySignature(signature, data);
    if (!verified)
    {
      LicenseLog.debug("verifySignature fail", getClass());
      return null;
    }

    LicenseData licenseData;
    try {
      licenseData = LicenseData.parse(data);
      if(LicenseLog.debugEnabled) {
        LicenseLog.debug("ResponseData: " + licenseData.toString(), LicenseVerifier.class);
      }
    }
    catch (Exception e) {
      if(LicenseLog.errorEnabled) {
        LicenseLog.error("Could not parse response.", e, LicenseVerifier.class);
      }
      return null;
    }

    // verify androidId, packageName
    if (licenseData.androidId != null && false
        == licenseData.androidId.equals(deviceId)) {
      if(LicenseLog.debugEnabled) {
        LicenseLog.debug("AndroidId doesn't match.", LicenseVerifier.class);
      }
      return null;
    }

    // Unlike androidId, a missing package name is a failure.
    if (licenseData.packageName == null || !licenseData.packageName.equals(packageName)) {
      if(LicenseLog.debugEnabled) {
        LicenseLog.debug("Package name doesn't match.", LicenseVerifier.class);
      }
      return null;
    }
    
    // The user binding is enforced only when the license is marked licensedByUser and licensedType
    // is 1. The match ignores case and fails if either ID is null.
    if (licenseData.licensedByUser && licensedType == 1) {
        if (!(licenseData.userId != null && userId != null && userId.equalsIgnoreCase(licenseData.userId))) {
            LicenseLog.debug("User ID don't match.", LicenseVerifier.class);
            return null;
        }
    }

    // verify imei and iccid
    String currentImei = imei != null ? imei : "0";
    // A null IMEI or ICCID from the device becomes "0", so a license bound to "0" matches a device
    // that reports none. The same substituted values are passed on to verifyPurchases.
    String currentIccid = iccid != null ? iccid : "0";
    
    if (licenseData.licensedByImei && !currentImei.equals(licenseData.imei))
    {
      if(LicenseLog.debugEnabled) {
        LicenseLog.debug("IMEI don't match.", LicenseVerifier.class);
      }
      return null;
    }

    if (licenseData.licensedByImsi && !currentIccid.equals(licenseData.iccid))
    {
      if(LicenseLog.debugEnabled) {
        LicenseLog.debug("ICCID don't match.", LicenseVerifier.class);
      }
      return null;
    }

    // start date check
    if (licenseData.durationStart != null) {
       // Today's date is formatted in the license's time zone, or Asia/Taipei when none is given.
       // A start date later than today rejects the license, and one equal to today passes.
       DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
       TimeZone tz = licenseData.timeZone;
       tz = (tz == null) ? TimeZone.getTimeZone("Asia/Taipei") : tz;
       df.setTimeZone(tz);
       String currentStartTime = df.format(new Date());
       String startTime = licenseData.durationStart;
       if(startTime.compareTo(currentStartTime) > 0) {
          return null;
       }
    }
    
    // end date check
    if(licenseData.durationEnd != null)  {
       // Only an end date earlier than today's formatted date rejects the license; an end date
       // equal to today still passes.
       DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
       TimeZone tz = licenseData.timeZone;
       tz = (tz == null) ? TimeZone.getTimeZone("Asia/Taipei") : tz;
       df.setTimeZone(tz);
       String currentEndTime = df.format(new Date());
       String endTime = licenseData.durationEnd;
       if(endTime.compareTo(currentEndTime) < 0) {
          return null;
       }
    }

    // Runs last, so purchase entries are checked only for a license that has passed every binding
    // and date check.
    boolean inAppVerified = verifyPurchases(licenseData, userId, currentImei, currentIccid, licensedType);
    LicenseLog.debug("verifyInAppPurchase " + (inAppVerified ? "success" : "fail"), getClass());
    
    if (!inAppVerified)
    {
      licenseData = null;
    }
    
    return licenseData;
  }
}
