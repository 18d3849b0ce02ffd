/*
 * Finds installed packages that expose the four content providers a license client must offer, and
 * wraps each one as a LicenseClient. getInstalledClients asks the PackageManager for every package
 * with its provider list and passes each to buildClient. buildClient compares the provider
 * authorities against four URIs that LicenseClient builds from that package's name. Only non-null
 * results are kept, and one fixed package name is also dropped when ClientUtils rejects the
 * signature. The scan runs again on every call, so the result reflects the packages installed at
 * that moment.
 */
package app.license;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import app.purchase.client.ClientUtils;

import java.util.ArrayList;
import java.util.List;

final class ClientScanner {

   // 只有同時提供四個 Provider 的套件才視為 client
   private static LicenseClient buildClient(final PackageManager pm, final PackageInfo pi) {

       final String pkgName = pi.packageName;
       final String licenseAuthority = LicenseClient.buildLicenseUri(pkgName).getAuthority();
       final String appmanagedAuthority = LicenseClient.buildAppManagedUri(pkgName).getAuthority();
       final String userInfoAuthority = LicenseClient.buildUserInfoUri(pkgName).getAuthority();
       final String userOpenAuthority = LicenseClient.buildUserOpenUri(pkgName).getAuthority();

       final ProviderInfo[] providers = pi.providers;
       // A null provider array leaves nothing to match, so the package is rejected.
       if (providers == null)
           return null;

       boolean hasLicenseAuthority       = false;
       boolean hasAppManagedAuthority    = false;
       boolean hasUserInfoAuthority    = false;
       boolean hasUserOpenAuthority    = false;

       for (final ProviderInfo provider : providers) {
           final String providerAuthority = provider.authority;
           // Each provider can set at most one flag, and continue skips the completion test for
           // that provider. A flag already set is not tested again, so duplicate authorities
           // change nothing.
           if (!hasLicenseAuthority && licenseAuthority.equals(providerAuthority)) {
               hasLicenseAuthority = true;
               continue;
           }

           if (!hasAppManagedAuthority && appmanagedAuthority.equals(providerAuthority)) {
               hasAppManagedAuthority = true;
               continue;
           }

           if (!hasUserInfoAuthority && userInfoAuthority.equals(providerAuthority)) {
               hasUserInfoAuthority = true;
               continue;
           }

           if (!hasUserOpenAuthority && userOpenAuthority.equals(providerAuthority)) {
               hasUserOpenAuthority = true;
               continue;
           }

           // The early stop is reached only on a provider that matched none of the four. A list
           // whose last entry completes the set just ends the loop normally.
           if (hasLicenseAuthority && hasAppManagedAuthority && hasUserInfoAuthority && hasUserOpenAuthority)
               break;
       }

       if (!hasLicenseAuthority || !hasAppManagedAuthority || !hasUserInfoAuthority || !hasUserOpenAuthority) {
           return null;
       }
       
       if (LicenseLog.debugEnabled) {
           LicenseLog.debug("Has client with " + pkgName, ClientScanner.class);
       }
       
       final ApplicationInfo applicationInfo = pi.applicationInfo;
       final CharSequence clientName = applicationInfo.loadLabel(pm);
       return new LicenseClient(pkgName, clientName.toString());
   }

   static LicenseClient[] getInstalledClients(Context context) {
       ArrayList<LicenseClient> clients = new ArrayList<LicenseClient>();
       final PackageManager pm = context.getPackageManager();
       final List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
       for (final PackageInfo pi : packages) {
           final LicenseClient client = buildClient(pm, pi); 
           // The client has already been built, but for this one package name a failed
           // ClientUtils.hasValidSignature(context) skips it even when all four providers are
           // present.
           if ("net.smart.appstore.client".equals(pi.packageName) && !ClientUtils.hasValidSignature(context)) {
               LicenseLog.error("SMart Client's signature is invalid!!", ClientScanner.class);
        	   
        	   continue;
           }
           
           if (client != null) {
               clients.add(client);
           }
       }

       LicenseLog.debug("所有符合四個Provider的client數目: " + clients.size(), ClientScanner.class);
       
       // Returns an empty array, not null, when no package qualifies; LicenseChecker treats length
       // zero as a missing client.
       return clients.toArray(new LicenseClient[clients.size()]);
   }
}
