// Stand-in for the utility class of the store's ad/licence SDK library (ads.util.MiscUtility),
// which is not in this tree: the store-app check, DSA signature check, hex decoding, the activity's
// launch mode and device facts. Only the members the app calls.
package ads.util;

import ad.fetch.AdConfig;
import app.license.error.InvalidSignatureException;
import app.license.error.NoCursorException;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public final class MiscUtility {

	/** The certificate (hex) the store app is signed with. */
	public static final String AM_CERTIFICATE = "73746f726520617070207374616e642d696e206365727469666963617465";

	/**
	 * The store app is installed (else NoCursorException) and signed with its certificate (else
	 * InvalidSignatureException). requestCode names the caller in the log.
	 */
	public static void checkValidAm(Context context, int requestCode) throws NoCursorException, InvalidSignatureException {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(AdConfig.STORE_PACKAGE, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			SdkLog.logError("MiscUtility", "store app missing, request " + requestCode);
			throw new NoCursorException();
		}
		if (info.signatures != null)
			for (Signature signature : info.signatures)
				if (AM_CERTIFICATE.equals(signature.toCharsString()))
					return;
		throw new InvalidSignatureException();
	}

	/** SHA1withDSA check of data against a Base64 X.509 public key; false if anything fails. */
	public static boolean verifyDsaSignature(String publicKey, byte[] signature, byte[] data) {
		try {
			PublicKey key = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			java.security.Signature verifier = java.security.Signature.getInstance("SHA1withDSA");
			verifier.initVerify(key);
			verifier.update(data);
			return verifier.verify(signature);
		} catch (Exception e) {
			SdkLog.logError("MiscUtility", e.toString());
			return false;
		}
	}

	/** Hex text to bytes; text that is not hex gives no bytes. */
	public static byte[] hexStringToByteArray2(String hex) {
		if (hex.length() % 2 != 0)
			return new byte[0];
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return new byte[0];
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return bytes;
	}

	/** The launch mode the manifest gives the activity (0 is standard). */
	public static int getLaunchMode3(Activity activity) throws PackageManager.NameNotFoundException {
		return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getMaxDisplaySide(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.max(dm.widthPixels, dm.heightPixels);
	}

	public static int getMinDisplaySide(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static String getDeviceModel2() {
		return Build.MODEL;
	}
}
