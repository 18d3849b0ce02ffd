/*
 * Rebuilds Product objects from a parcel through the package-private constructor, and allocates
 * Product arrays for Parcel.createTypedArray.
 */
package app.ad.api;

import android.os.Parcel;
import android.os.Parcelable;

class ProductCreator
        implements Parcelable.Creator<Product> {
    public Product createFromParcel(Parcel in) {
        return new Product(in);
    }

    public Product[] newArray(int size) {
        return new Product[size];
    }
}
