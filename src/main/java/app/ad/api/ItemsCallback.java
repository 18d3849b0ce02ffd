/*
 * Status callback that also receives an array of items and a purchase flag, tagged with the
 * calling method's name.
 */
package app.ad.api;

public interface ItemsCallback extends BaseCallback {
    void onItems(String method, AdImage[] items, boolean purchase);
}
