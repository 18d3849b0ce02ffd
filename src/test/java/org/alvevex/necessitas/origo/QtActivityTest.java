package org.alvevex.necessitas.origo;

import static org.alvevex.necessitas.origo.QtStart.await;
import static org.alvevex.necessitas.origo.QtStart.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import JavaCallC.JCCInterface;

import org.alvevex.necessitas.ministro.MinistroService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QtActivityTest
{
	static AlertDialog dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	static void click(int button)
	{
		dialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void command(int code, String argument)
	{
		QtActivity.FromNative_PostCommand(code, argument);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void startLoadsNativePartAndBindsDownloadService() throws Exception
	{
		QtActivity activity = start(null);
		assertTrue(await(() -> JCCInterface.m_received.size() > 0));
		assertTrue(JCCInterface.m_received.get(0).matches("startApplication\\(\\[.*libQtCore.so, .*libQtXml.so\\]\\)"));
		assertNotNull(activity.mMioDownloadService);
		assertNull(activity.m_IABService);
	}

	@Test
	public void loaderErrorShowsFinishingDialog()
	{
		MinistroService.m_modules.remove("QtXml");
		try
		{
			QtActivity activity = start(null);
			assertTrue(message(dialog()).contains("QtXml"));
			assertTrue(JCCInterface.m_received.isEmpty());
			click(DialogInterface.BUTTON_POSITIVE);
			assertTrue(activity.isFinishing());
		}
		finally
		{
			MinistroService.m_modules.add("QtXml");
		}
	}

	@Test
	public void networkSettingsAndVolume()
	{
		QtActivity activity = start(null);
		command(8, null);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		command(14, "5");
		assertEquals(5, ((AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void goToMarket()
	{
		QtActivity activity = start(null);
		command(7, null);
		assertEquals("market://details?id=com.miomap.MiNavi2012", shadowOf(activity).getNextStartedActivity().getDataString());
		activity = start("AFFF");
		command(7, null);
		click(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue(intent.getDataString(), intent.getDataString().contains("storeclient"));
	}
}
