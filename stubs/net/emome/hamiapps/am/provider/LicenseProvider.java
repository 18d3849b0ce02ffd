// Stand-in for the store app's (net.emome.hamiapps.am) licence provider
// (content://net.emome.hamiapps.am.provider.license/<app id>/<package>/<licence type>): rows of
// IMEI, data (licence XML) and signature (hex) for the licences it holds. It holds none unless a
// caller adds one; it cannot sign, so no licence it holds verifies.
package net.emome.hamiapps.am.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseProvider extends ContentProvider {

	/** {package, licence type, IMEI, data, signature} */
	private final List<String[]> m_Licences = new CopyOnWriteArrayList<>();

	public void addLicence(String packageName, int licenceType, String imei, String data, String signature) {
		m_Licences.add(new String[] { packageName, Integer.toString(licenceType), imei, data, signature });
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		MatrixCursor cursor = new MatrixCursor(new String[] { "IMEI", "data", "signature" });
		for (String[] licence : m_Licences)
			if (path.size() == 3 && licence[0].equals(path.get(1)) && licence[1].equals(path.get(2)))
				cursor.addRow(new Object[] { licence[2], licence[3], licence[4] });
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
