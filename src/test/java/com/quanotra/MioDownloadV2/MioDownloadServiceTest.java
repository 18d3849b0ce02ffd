package com.quanotra.MioDownloadV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.quanotra.server.MapUpdateServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MioDownloadServiceTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final List<String> events = new CopyOnWriteArrayList<String>();
	final List<String> info = Arrays.asList("SKU1", "user", "uuid", "TW", "1.00", "KEY", "sign", "1.0", "p");
	MapUpdateServer server;
	MioDownloadService service;
	IMioDownloadService binder;
	final IMioDownloadServiceCallback cb = new IMioDownloadServiceCallback.Stub() {
		public void getMapVersionFromServer(Bundle b) { events.add("version " + b.getString("mapver.value")); }
		public void getMapDownloadError(Bundle b) { events.add("error " + b.getString("error.message")); }
		public void getMapDownloadPercent(Bundle b) { events.add("percent " + b.getInt("progress.value")); }
		public void getMapInstallProgress(Bundle b) { events.add("install " + b.getInt("progress.value")); }
		public void getMapDataRemoveProgress(Bundle b) { events.add("remove " + b.getInt("progress.value")); }
		public void getMapDownloadTotalSize(Bundle b) { events.add("size " + b.getInt("mapsize.value")); }
	};

	@Before
	public void bind() throws Exception {
		server = new MapUpdateServer(MapUpdateServer.sampleData(tmp.newFolder()));
		server.start();
		service = Robolectric.buildService(MioDownloadService.class).create().get();
		// Robolectric's networks carry no type name; a device names them.
		for (NetworkInfo n : service.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "mobile");
		binder = IMioDownloadService.Stub.asInterface(service.onBind(new Intent()));
		binder.registerMioDownloadCallback(cb);
	}

	@After
	public void stop() {
		server.stop();
		ConnectServer.m_szServerHost = null;
	}

	@Test
	public void callbacksArriveUntilUnregistered() throws Exception {
		binder.getCheckSumFromServer(info);
		assertTrue(events.toString(), events.contains("error " + MapUpdateServer.REFUSED));
		binder.unregisterMioDownloadCallback(cb);
		events.clear();
		binder.getCheckSumFromServer(info);
		assertEquals("[]", events.toString());
	}

	@Test
	public void mapVersionAndTotalSizeComeFromTheServer() throws Exception {
		assertEquals("2.05", binder.checkMapVerionAndTotalSizeOnServer(info, false));
		assertTrue(events.toString(), events.containsAll(Arrays.asList("version 2.05", "size 8000", "error S122006:Check map version success.")));
	}

	@Test
	public void checkRegisterApIsZeroWhenRefusedAndMinusOneWhenServerIsDown() throws Exception {
		assertEquals(0, binder.checkRegisterAP(info));
		server.stop();
		assertEquals(-1, binder.checkRegisterAP(info));
	}

	@Test
	public void licenceOperationsPassOnTheRefusal() throws Exception {
		assertEquals(-1, binder.getCheckSumFromServer(info));
		binder.registerAp(info, false);
		binder.registerAp(info, true);
		binder.getLicenseFile(info, false);
		assertEquals(events.toString(), Arrays.asList("error E00001", "error E00001", "error E00001", "error E00001"), events);
	}
}
