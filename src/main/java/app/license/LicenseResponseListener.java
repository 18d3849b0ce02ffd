/*
 * Callback interface that receives an array of UserInfo records in a single call.
 */
package app.license;

public interface LicenseResponseListener {

    void response(UserInfo[] data);

}
