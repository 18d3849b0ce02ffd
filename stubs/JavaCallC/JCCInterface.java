// Stand-in for the native Qt/C++ part (the app's renderer and host, which cannot load here). It keeps
// and prints what QtActivity hands to native code, and answers the calls that Java makes into it.
package JavaCallC;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class JCCInterface
{
	/** Everything the native part received, in order, as "Name(value)". */
	public static final List<String> m_received = Collections.synchronizedList(new ArrayList<String>());
	private static String m_szAshc = "";

	/** Starts the native part with the libraries that the loader gave; it keeps the app's signature hash. */
	public static void startApplication(Context context, String[] libs)
	{
		m_szAshc = "";
		try
		{
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0)
			{
				StringBuilder sb = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()))
					sb.append(String.format("%02x", b));
				m_szAshc = sb.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		receive("startApplication", Arrays.toString(libs));
	}

	/** A call from Java into native code: kept and printed. */
	public static void receive(String szName, Object value)
	{
		String s = szName + "(" + value + ")";
		m_received.add(s);
		System.out.println("native part: " + s);
	}

	/** The hash of the app's signing certificate, "" until the native part has started. */
	public static String getAshc()
	{
		return m_szAshc;
	}

	public static void setMapDataSize(int nSize)
	{
		receive("setMapDataSize", nSize);
	}
}
