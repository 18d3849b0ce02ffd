/*
 * Tests the download service end to end through its binder, against a local map-update server
 * built fresh from sample data for every test. A single registered callback turns each report into
 * a string in a shared list, and the assertions compare those strings. Downloads and installs run
 * on other threads, so tests poll that list while draining the main looper. The callback can also
 * park the download thread so that it stops partway through a transfer. The last tests skip the
 * service and run the copy, zip and install helpers and the XML parsers directly, using a Handler
 * that records message codes.
 */
package com.quanotra.MioDownloadV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miomap.MiNavi2012.R;

import com.quanotra.server.MapUpdateServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MioDownloadServiceTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * A copy-on-write list, because callbacks add to it from download threads while the test
	 * thread reads and clears it.
	 */
	final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * The same info list is passed to every server call, and several tests rely on the sample
	 * server refusing its licence requests.
	 */
	final List<String> info = Arrays.asList("SKU1", "user", "uuid", "TW", "1.00", "KEY", "sign", "1.0", "p");
	MapUpdateServer server;
	MioDownloadService service;
	IMioDownloadService binder;
	/**
	 * Marked volatile because the test thread writes it and the callback reads it on the download
	 * thread.
	 */
	volatile boolean holdUntilStopped;
	final IMioDownloadServiceCallback cb = new IMioDownloadServiceCallback.Stub() {
		public void getMapVersionFromServer(Bundle b) { events.add("version " + b.getString("mapver.value")); }
		public void getMapDownloadError(Bundle b) { events.add("error " + b.getString("error.message")); }
		public void getMapDownloadPercent(Bundle b) {
			events.add("percent " + b.getInt("progress.value"));
			// Holds the download thread at its first progress until the service is told to stop.
			while (holdUntilStopped && !MioDownloadService.m_bStopDownload)
				LockSupport.parkNanos(5000000);
		}
		public void getMapInstallProgress(Bundle b) { events.add("install " + b.getInt("progress.value")); }
		public void getMapDataRemoveProgress(Bundle b) { events.add("remove " + b.getInt("progress.value")); }
		public void getMapDownloadTotalSize(Bundle b) { events.add("size " + b.getInt("mapsize.value")); }
	};

	@Before
	public void bind() throws Exception {
		// Each test gets its own copy of the sample data in a new temporary folder, so changes
		// made by earlier tests never carry over.
		server = new MapUpdateServer(MapUpdateServer.sampleData(tmp.newFolder()));
		server.start();
		// Only created, never started; binding through onBind gives the in-process stub, so binder
		// calls run on the test thread.
		service = Robolectric.buildService(MioDownloadService.class).create().get();
		// A device has free space and names its networks; Robolectric's do not.
		ShadowStatFs.registerStats(MioDownloadService.m_szMioMapDownloadPath, 100000, 100000, 100000);
		for (NetworkInfo n : service.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "mobile");
		binder = IMioDownloadService.Stub.asInterface(service.onBind(new Intent()));
		// The callback must be registered before any binder call, or the reports from that call
		// would not be seen.
		binder.registerMioDownloadCallback(cb);
	}

	@After
	public void stop() {
		server.stop();
		// The server host is a static field, so it is cleared here to keep this test's server from
		// leaking into the next test.
		ConnectServer.m_szServerHost = null;
	}

	@Test
	public void callbacksArriveUntilUnregistered() throws Exception {
		// No waiting is needed here, because the refusal is already in the list when the call
		// returns.
		binder.getCheckSumFromServer(info);
		assertTrue(events.toString(), events.contains("error " + MapUpdateServer.REFUSED));
		binder.unregisterMioDownloadCallback(cb);
		events.clear();
		binder.getCheckSumFromServer(info);
		// After unregistering, the same call adds nothing, so the list prints as an empty pair of
		// brackets.
		assertEquals("[]", events.toString());
	}

	@Test
	public void mapVersionAndTotalSizeComeFromTheServer() throws Exception {
		assertEquals("2.05", binder.checkMapVerionAndTotalSizeOnServer(info, false));
		// Success messages also arrive through the error callback, next to the version and size
		// reports.
		assertTrue(events.toString(), events.containsAll(Arrays.asList("version 2.05", "size 3", "error S122006:Check map version success.")));
	}

	@Test
	public void checkRegisterApIsZeroWhenRefusedAndMinusOneWhenServerIsDown() throws Exception {
		// A refusal returns 0. A stopped server returns -1.
		assertEquals(0, binder.checkRegisterAP(info));
		server.stop();
		assertEquals(-1, binder.checkRegisterAP(info));
	}

	@Test
	public void registerWithTheServerDownReportsTheFailure() throws Exception {
		server.stop();
		binder.registerAp(info, false);
		binder.registerAp(info, true);
		// An exact match, so each registerAp variant must report the failure once and report
		// nothing else.
		assertEquals(Arrays.asList("error E123004:Register ap failed.", "error E123004:Register ap failed."), events);
	}

	@Test
	public void licenceOperationsPassOnTheRefusal() throws Exception {
		assertEquals(-1, binder.getCheckSumFromServer(info));
		binder.registerAp(info, false);
		binder.registerAp(info, true);
		binder.getLicenseFile(info, false);
		// Four refusals, one for each call, including getCheckSumFromServer, which also returns
		// -1.
		assertEquals(events.toString(), Arrays.asList("error E00001", "error E00001", "error E00001", "error E00001"), events);
	}

	/**
	 * The success report for a map download, which arrives through the error callback.
	 */
	static final String DOWNLOADED = "error S122003:Download map success.";

	/**
	 * Polls up to 200 times, sleeping 25 ms each time, which is about 5 s in all. Each round
	 * drains the main looper so that callbacks posted there can run. On timeout it fails, showing
	 * the events collected so far.
	 */
	void await(String event) throws Exception {
		for (int i = 0; i < 200 && !events.contains(event); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(events.toString(), events.contains(event));
	}

	/**
	 * A file in the temp_MAP folder, where downloaded maps stay until they are installed.
	 */
	File temp(String name) {
		return new File(MioDownloadService.m_szMioMapDownloadPath + "/HDD/temp_MAP/" + name);
	}

	@Test
	public void downloadsEveryMapThenSkipsTheRecordedOnes() throws Exception {
		// Status 0 before any download. The tests below expect 1 after a download, 2 after an
		// install and 4 after a resource install.
		assertEquals(0, binder.checkDownloaderStatus());
		binder.startDownloadMap(info);
		await(DOWNLOADED);
		assertTrue(events.toString(), events.containsAll(Arrays.asList("version 2.05", "size 3", "percent 100")));
		assertEquals(1, binder.checkDownloaderStatus());
		assertEquals("2/2", binder.getDownloadCompleteInfo());
		// 2 << 20 is 2,097,152 bytes, or 2 MiB.
		assertEquals(2 << 20, temp("Detail.img").length());
		// BaseMap.img is overwritten with 1 MiB of 7s. If the second download skips files it has
		// already recorded, the first byte is still 7 afterwards.
		byte[] mark = new byte[1 << 20];
		Arrays.fill(mark, (byte) 7);
		Files.write(temp("BaseMap.img").toPath(), mark);
		events.clear();
		binder.startDownloadMap(info);
		await(DOWNLOADED);
		assertEquals(7, Files.readAllBytes(temp("BaseMap.img").toPath())[0]);
	}

	@Test
	public void notificationShowsThePercentAndOpensTheActivity() throws Exception {
		binder.startDownloadMap(info);
		await(DOWNLOADED);
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so the text
		// view can be read.
		View v = service.m_Notif.contentView.apply(service, new FrameLayout(service));
		// Expects a single-digit map index out of 2, then two spaces, then the percent.
		assertTrue(((TextView) v.findViewById(R.id.tv_download)).getText().toString().matches("Downloading map \\d/2  \\d+%"));
		assertEquals("org.alvevex.necessitas.origo.QtActivity", shadowOf(service.m_Notif.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(service.m_Notif.contentIntent).isImmutable());
		assertEquals(1, shadowOf(service.m_Notifmanager).getNotificationChannels().size());
	}

	@Test
	public void stopEndsTheDownloadAndAStartResumesIt() throws Exception {
		binder.startDownloadMap(info);
		// Returns true while the download is running. The sleep and looper drain that follow give
		// a late success the chance to show up if the stop failed.
		assertTrue(binder.stopDownloadMap());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.contains(DOWNLOADED));
		// Stopping also removes the download notification.
		assertEquals(0, shadowOf(service.getSystemService(NotificationManager.class)).size());
		binder.startDownloadMap(info);
		await(DOWNLOADED);
	}

	@Test
	public void installMovesTheMapsOnTheSameStorageAndCopiesThemToAnother() throws Exception {
		binder.startDownloadMap(info);
		await(DOWNLOADED);
		// A MAP folder outside the download path, where the test name expects the maps to be
		// copied rather than moved.
		File other = new File(tmp.newFolder(), "HDD/MAP");
		binder.startInstallMap(other.getPath());
		await("install 100");
		assertEquals(2 << 20, new File(other, "Detail.img").length());
		events.clear();
		binder.startDownloadMap(info);
		await(DOWNLOADED);
		// Installing into the download path's own HDD/MAP folder first removes the old map data.
		// All its events are checked without waiting.
		binder.startInstallMap(MioDownloadService.m_szMioMapDownloadPath + "/HDD/MAP");
		assertTrue(events.toString(), events.containsAll(Arrays.asList("remove 100", "install 100", "error S122005:Install map success.")));
		assertEquals(2, binder.checkDownloaderStatus());
		assertTrue(new File(MioDownloadService.m_szMioMapDownloadPath + "/HDD/MAP/Detail.img").exists());
	}

	@Test
	public void resourcesOfTheDisplaysResolutionAreDownloadedAndExtracted() throws Exception {
		// The server offers 1.1, and 1.0 is passed as the installed version.
		assertEquals("1.1", binder.checkResourceVersion());
		binder.startDownloadResource("1.0");
		await("error S122008:install res success.");
		assertEquals(4, binder.checkDownloaderStatus());
		// The extracted res.txt must hold the same resolution string that the service reports for
		// this display.
		assertEquals(service.getScreenResolution(), new String(Files.readAllBytes(new File(MioDownloadService.m_szMioMapDownloadPath + "/HDD/APP/res.txt").toPath())));
	}

	@Test
	public void lowBatteryStopsTheDownload() throws Exception {
		// Parks the download at its first progress report, so the battery broadcast arrives before
		// the download can finish.
		holdUntilStopped = true;
		binder.startDownloadMap(info);
		service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10));
		await("error E123022:Battery not enough,can't download map.");
		// The wait and looper drain make sure no late success report comes in after the stop.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.contains(DOWNLOADED));
		assertEquals(0, binder.checkDownloaderStatus());
	}

	@Test
	public void downloadWithTheServerDownReportsTheError() throws Exception {
		server.stop();
		binder.startDownloadMap(info);
		// No await is needed, because with the server stopped the version failure is reported
		// before the call returns.
		assertTrue(events.toString(), events.contains("error E123006:Get map version failed."));
		assertEquals(0, binder.checkDownloaderStatus());
	}

	@Test
	public void aMapThatCannotBeWrittenEndsTheDownloadWithTheError() throws Exception {
		// A folder with a child now sits at BaseMap.img's path, so the file cannot be opened for
		// writing. The test expects the HTTP connection error in that case.
		new File(temp("BaseMap.img"), "in the way").mkdirs();
		binder.startDownloadMap(info);
		await("error E123016:Http connection failed.");
		assertEquals(0, binder.checkDownloaderStatus());
	}

	@Test
	public void aMissingResourceVersionIsReportedAndNotReadAsEmpty() throws Exception {
		server.stop();
		File data = MapUpdateServer.sampleData(tmp.newFolder());
		// Removes the version file that the sample data keeps for 480x272.
		assertTrue(new File(data, "android/twn/retailer/resources/480x272/version.txt").delete());
		server = new MapUpdateServer(data);
		server.start();
		binder.checkResourceVersion();
		assertTrue(events.toString(), events.contains("error E123014:Check resource version failed."));
	}

	@Test
	public void aRecordedNameWithAccentsIsFoundAgain() throws Exception {
		String url = "http://host/maps/2.05/Carte_\u00e9t\u00e9.img";
		temp("x").getParentFile().mkdirs();
		// The named file is created in temp_MAP before its URL is recorded.
		assertTrue(temp("Carte_\u00e9t\u00e9.img").createNewFile());
		// The same URL is recorded twice, each time through a new MapDownloadStatus. It comes back
		// once, so the record outlives the instance and repeats are not kept.
		new MapDownloadStatus().addDownloadCompletedFileToLog(url);
		new MapDownloadStatus().addDownloadCompletedFileToLog(url);
		assertEquals(Arrays.asList(url), new MapDownloadStatus().getDownloadCompletedFileName());
	}

	@Test
	public void aServiceWithNoStorageIsDestroyedCleanly() throws Exception {
		// The app's only storage is a file, not a folder, so nothing can be written there.
		String files = service.getExternalFilesDirs(null)[0].getPath();
		// The storage root is everything in the path before /Android/data/.
		File root = new File(files.substring(0, files.indexOf("/Android/data/")));
		// Sorted in reverse order, so each folder's contents are deleted before the folder itself.
		Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		assertTrue(root.createNewFile());
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		// A second service is created and destroyed. The static download path is left empty rather
		// than pointing at the file.
		Robolectric.buildService(MioDownloadService.class).create().destroy();
		assertEquals("", MioDownloadService.m_szMioMapDownloadPath);
	}

	/**
	 * Records only each message's what code, for the helper threads that are run directly.
	 */
	final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override public void handleMessage(Message m) { events.add("msg " + m.what); }
	};

	@Test
	public void aTruncatedResourceZipKeepsThePreviousAppFolderAndReportsTheError() throws Exception {
		File dest = tmp.newFolder();
		File res = new File(dest, "HDD/APP/res.txt");
		res.getParentFile().mkdirs();
		Files.write(res.toPath(), "old".getBytes());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A zip with three entries, whose last file holds 100,000 bytes from a seeded Random, so
		// the content is the same on every run.
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : new String[] {"HDD/", "HDD/APP/", "HDD/APP/res.txt"})
			zip.putNextEntry(new ZipEntry(name));
		byte[] data = new byte[100000];
		new Random(1).nextBytes(data);
		zip.write(data);
		zip.close();
		File zipFile = new File(dest, "HDD.zip");
		// Only the first half of the archive is written, so extraction fails partway through
		// res.txt.
		Files.write(zipFile.toPath(), Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2));
		// run() is called on the test thread, not started as a new thread, so the result is ready
		// when it returns.
		new ZipThread(recorder, zipFile.getPath(), dest.getPath() + "/").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("old", new String(Files.readAllBytes(res.toPath())));
		// Exactly one message, and res.txt still holds its old content.
		assertEquals("[msg 1113]", events.toString());
	}

	@Test
	public void aMapThatCannotBeCopiedStaysInTheTempFolder() throws Exception {
		File src = tmp.newFolder("temp_MAP"), dest = tmp.newFolder("MAP");
		Files.write(new File(src, "Detail.img").toPath(), new byte[10]);
		// a folder where the map file should go, so it cannot be written
		new File(dest, "Detail.img/x").mkdirs();
		// Run on the test thread, with the folder blocking the destination file.
		new CopyMapFileThread(recorder, src.getPath(), dest.getPath()).run();
		shadowOf(Looper.getMainLooper()).idle();
		// After the failed copy, the map is still in the source folder.
		assertTrue(new File(src, "Detail.img").exists());
		assertTrue(events.toString(), events.contains("msg 1111"));
	}

	@Test
	public void installWithoutABackupOfTheMapFolderCopiesNothing() throws Exception {
		File map = new File(tmp.newFolder(), "HDD/MAP");
		map.mkdirs();
		// a leftover Old_MAP that the live folder cannot be renamed onto
		Files.write(new File(map.getParentFile(), "Old_MAP").toPath(), new byte[1]);
		// Renaming MAP onto the Old_MAP file fails, so the method returns false before anything is
		// copied.
		assertFalse(new InstallMap(recorder).copyMapFileFromTempFolderToMapFolder(map.getPath()));
	}

	/**
	 * Builds one database whose seven map images are all x with size 1, plus a POIMap with the
	 * given image and a Gas type.
	 */
	String database(String version, String poi) {
		String img = "image_file=\"x\" filesize=\"1\"";
		return "<MiNaviMappingDataBase><map_version map_version=\"" + version + "\"/><BaseMap " + img + "/><DetailedMap " + img
			+ "><TrafficImage " + img + "/><HistoricalImage " + img + "/></DetailedMap><IDXMap " + img + "/><APTMap " + img
			+ "><APTNameImage " + img + "/></APTMap><POIMap image_file=\"" + poi + "\" filesize=\"1\"><Type type=\"Gas\"/></POIMap></MiNaviMappingDataBase>";
	}

	@Test
	public void domMapLoadListsEachDatabaseOnceWithItsOwnPoiMaps() throws Exception {
		File xml = tmp.newFile("MapLoad.xml");
		Files.write(xml.toPath(), ("<MapLoad><MiNaviMappingDataBaseSet>" + database("1", "p") + "</MiNaviMappingDataBaseSet><MiNaviMappingDataBaseSet>"
			+ database("2", "q") + "</MiNaviMappingDataBaseSet></MapLoad>").getBytes());
		String maps = "x,1, x,1, x,1, x,1, x,1, x,1, x,1, ";
		// Each set lists its version, seven x,1 pairs and its own POI map, then a running size.
		// The first set gives 7 + 1 = 8, and the second adds another 8 for 16.
		assertEquals("[1, " + maps + "p,1, 8, 2, " + maps + "q,1, 16]", new ParseXML().domParseMapLoadXML(xml.getPath(), true).toString());
	}

	@Test
	public void filteredPoiMapWithTwoTypesIsTakenOutOnce() throws Exception {
		File xml = tmp.newFile("MapLoad.xml");
		Files.write(xml.toPath(), ("<MiNaviMappingDataBaseSet><MiNaviMappingDataBase><map_version map_version=\"2\"/><BaseMap image_file=\"b\" filesize=\"10\"/>"
			+ "<POIMap image_file=\"p\" filesize=\"5\"><Type type=\"3D_Landmark\"/><Type type=\"Travel_book\"/></POIMap></MiNaviMappingDataBase></MiNaviMappingDataBaseSet>").getBytes());
		// The filter drops the 3D_Landmark and Travel_book POI map once, so only b,10 is listed
		// and the total is 10 rather than 15.
		assertEquals("[2, b,10, 10]", new ParseXML().pullParseMapLoadXml(xml.getPath(), true).toString());
	}
}
