/*
 * Robolectric tests for the licence checker on a device with no market client. Both licence checks
 * are denied with MISSING_MARKET_CLIENT, fetching users answers once with an empty array, and
 * starting licensing from a denial opens the client download page. Recorder keeps every denial
 * reason and the last session, and PLAIN passes strings through unchanged.
 */
package app.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseSdkTest
{
	static class Recorder implements ResultCallback
	{
		final List<DenialReason> reasons = new ArrayList<>();
		LicenseSession session;
		boolean allowed;

		public void allow() { allowed = true; }

		public void dontAllow(DenialReason reason, LicenseSession session)
		{
			reasons.add(reason);
			this.session = session;
		}
	}

	static final Obfuscator PLAIN = new Obfuscator()
	{
		public String obfuscate(String original) { return original; }
		public String unobfuscate(String obfuscated) throws ValidationException { return obfuscated; }
	};

	@Test
	public void licenceCheckWithoutClientIsDenied()
	{
		LicenseChecker checker = new LicenseChecker(RuntimeEnvironment.getApplication(), PLAIN);
		Recorder recorder = new Recorder();
		checker.checkLicense(recorder);
		checker.checkLicenseForPurchase("pay01", recorder);
		// No looper is idled, so both denials are already delivered by the time shutdown returns.
		checker.shutdown();

		assertEquals(2, recorder.reasons.size());
		assertTrue(recorder.reasons.stream().allMatch(r -> r == DenialReason.MISSING_MARKET_CLIENT));
		// The last session comes from the purchase check, so it carries pay01.
		assertEquals("pay01", recorder.session.getInAppPurchaseId());
		assertTrue(!recorder.allowed);
	}

	@Test
	public void fetchUsersAnswersOnceWithNoUsers()
	{
		List<UserInfo[]> answers = new ArrayList<>();
		UserInfo.fetchUsers(RuntimeEnvironment.getApplication(), answers::add);
		// The answer is posted to the main looper, so it has to be idled before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertEquals(0, answers.get(0).length);
	}

	@Test
	public void startLicensingAfterDenialOpensDownloadPageAndFinishes()
	{
		Recorder recorder = new Recorder();
		LicenseChecker checker = new LicenseChecker(RuntimeEnvironment.getApplication(), PLAIN);
		checker.checkLicense(recorder);
		checker.shutdown();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The session from a plain checkLicense has no purchase id; starting licensing on it opens
		// the download page for this package and finishes the activity.
		recorder.session.startLicensing(activity, "licensed");

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getData().toString().contains("download_client?pkg=" + activity.getPackageName()));
		assertTrue(activity.isFinishing());
		assertNull(recorder.session.getInAppPurchaseId());
	}
}
