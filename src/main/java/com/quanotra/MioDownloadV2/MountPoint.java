/*
 * getMountPoints builds the list once and caches it in a static map keyed by root path;
 * hasMultiple and getDefaultStorage read that cache, and reset() makes the next call build it
 * again.
 */
package com.quanotra.MioDownloadV2;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A writable storage root of the device: the primary external storage first, then each secondary
 * volume that the app's external files folders lie on. The list is kept until reset().
 */
public class MountPoint {
	public String root;
	private static Map<String, MountPoint> m_mountPoints = null;

	MountPoint(String root) {
		this.root = root;
	}

	public static synchronized void reset() {
		m_mountPoints = null;
	}

	public static synchronized Map<String, MountPoint> getMountPoints(Context context) {
		if (m_mountPoints == null) {
			// LinkedHashMap keeps insertion order, which makes the primary storage the first value
			// and so the answer of getDefaultStorage.
			m_mountPoints = new LinkedHashMap<String, MountPoint>();
			String szRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			m_mountPoints.put(szRoot, new MountPoint(szRoot));
			for (File f : context.getExternalFilesDirs(null)) {
				// Entries can be null for a volume that is not available. The root is the part
				// before /Android/data/: /storage/ABCD-1234/Android/data/pkg/files gives
				// /storage/ABCD-1234, and a root already in the map is skipped.
				int i = f == null ? -1 : f.getAbsolutePath().indexOf("/Android/data/");
				if (i > 0 && !m_mountPoints.containsKey(f.getAbsolutePath().substring(0, i)))
					m_mountPoints.put(f.getAbsolutePath().substring(0, i), new MountPoint(f.getAbsolutePath().substring(0, i)));
			}
		}
		return m_mountPoints;
	}

	public static boolean hasMultiple(Context context) {
		return getMountPoints(context).size() > 1;
	}

	public static MountPoint getDefaultStorage(Context context) {
		return getMountPoints(context).values().iterator().next();
	}
}
