// Stand-in for the store app's (net.emome.hamiapps.am) device provider
// (content://net.emome.hamiapps.am.provider.device/<app id>/data_network): one row whose
// dataNetwork column names the device's active data network (WIFI or MOBILE) or NONE.
package net.emome.hamiapps.am.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class DeviceProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		MatrixCursor cursor = new MatrixCursor(new String[] { "dataNetwork" });
		cursor.addRow(new Object[] { (network != null && network.isConnected()) ? (network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE") : "NONE" });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
