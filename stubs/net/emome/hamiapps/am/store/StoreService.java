// Stand-in for the store app's (net.emome.hamiapps.am) store service, which the app binds through
// ad.fetch.StoreServiceConnection. It answers from the catalogue it is given: products are never
// bought (state none), restore finds no purchases and every transaction is unknown (failed).
package net.emome.hamiapps.am.store;

import ad.fetch.AdConfig;
import app.ad.api.AdImage;
import app.ad.api.IProductRequestListener;
import app.ad.api.IRestoreRequestListener;
import app.ad.api.ITransactionStateRequestListener;
import app.ad.api.Product;
import app.ad.api.ResultListener;
import app.ad.api.StoreServiceStub;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreService extends Service {

	/** Answer codes: 0 done, 1 a request without its parameters. */
	static final int OK = 0, BAD_REQUEST = 1;

	private final Map<String, Product> m_Catalogue = new ConcurrentHashMap<>();

	/** Puts a product in the store's catalogue, not bought. */
	public void addProduct(String id, int type, String title, String description, float price) {
		m_Catalogue.put(id, new Product(id, type, Product.STATE_NONE, title, description, price));
	}

	private final IBinder m_Binder = new StoreServiceStub() {
		public void requestProducts(Bundle parameters, IProductRequestListener listener) throws RemoteException {
			String[] ids = (parameters == null) ? null : parameters.getStringArray(AdConfig.EXTRA_PRODUCT_IDS);
			if (ids == null) {
				listener.onProducts(BAD_REQUEST, null, null, false);
				return;
			}
			List<Product> found = new ArrayList<>();
			List<String> unknown = new ArrayList<>();
			for (String id : ids) {
				Product product = m_Catalogue.get(id);
				if (product != null)
					found.add(product);
				else
					unknown.add(id);
			}
			listener.onProducts(OK, found.toArray(new Product[0]), unknown.toArray(new String[0]), false);
		}

		public void requestRestore(Bundle parameters, IRestoreRequestListener listener) throws RemoteException {
			listener.onRestoreItems(parameters == null ? BAD_REQUEST : OK, new AdImage[0], false);
		}

		public void requestTransactionState(Bundle parameters, ITransactionStateRequestListener listener) throws RemoteException {
			listener.onTransactionState(parameters == null ? BAD_REQUEST : OK, ResultListener.RESULT_FAILED);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}
}
