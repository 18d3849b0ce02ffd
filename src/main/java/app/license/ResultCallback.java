/*
 * Receives the final license decision: allow, or a denial reason with a session that can be used
 * to retry.
 */
package app.license;

public interface ResultCallback {

    public void allow();

    public void dontAllow(DenialReason denialReason,LicenseSession licenseResponse);

}
