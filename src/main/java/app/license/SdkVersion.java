/*
 * Holds the SDK version string sent to clients with licensing and subscription requests.
 */
package app.license;

public final class SdkVersion {
   public static final String VERSION = "3.0.2";

   private SdkVersion() {
   }
}
