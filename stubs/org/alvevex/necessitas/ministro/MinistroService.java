// Stand-in for the Qt library loader service (Ministro), an outside app on a device. It answers
// requestLoader with a loader Bundle computed from the request: the library of each required module
// it holds, or an error naming the first required module it does not hold.
package org.alvevex.necessitas.ministro;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MinistroService extends Service
{
	/** The Qt modules this loader holds. */
	public static final Set<String> m_modules = new HashSet<String>(Arrays.asList("QtCore", "QtGui", "QtNetwork", "QtXml", "QtSql", "QtSvg"));

	private final IMinistro.Stub m_binder = new IMinistro.Stub()
	{
		public void requestLoader(IMinistroCallback callback, Bundle parameters) throws RemoteException
		{
			Bundle loader = new Bundle();
			ArrayList<String> libs = new ArrayList<String>();
			String[] required = parameters.getStringArray("required.modules");
			for (String module : required == null ? new String[0] : required)
			{
				if (!m_modules.contains(module))
				{
					loader.putInt("error.code", 1);
					loader.putString("error.message", "The Qt module " + module + " is not available.");
					callback.loaderReady(loader);
					return;
				}
				libs.add(new File(getFilesDir(), "qt/lib/lib" + module + ".so").getPath());
			}
			loader.putInt("error.code", 0);
			loader.putStringArray("libs.path", libs.toArray(new String[0]));
			callback.loaderReady(loader);
		}
	};

	public IBinder onBind(Intent intent)
	{
		return m_binder;
	}
}
