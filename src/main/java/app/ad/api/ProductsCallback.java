/*
 * Status callback that also receives products, a string array and a purchase flag, tagged by
 * method name.
 */
package app.ad.api;

public interface ProductsCallback extends BaseCallback {
	void onProductsReceived(String method, Product[] products, String[] skuns, boolean purchase);
}
