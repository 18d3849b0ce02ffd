/*
 * Value object for one store product (id, type, status, title, description and price), with no
 * setters, that can cross process boundaries as a Parcelable. The parcel constructor and
 * writeToParcel handle the six fields in the same order, so a product written on one side is
 * rebuilt with the same values on the other.
 */
package app.ad.api;

import android.os.Parcel;
import android.os.Parcelable;

public class Product
        implements Parcelable {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CONSUMABLE = 1;
    public static final int TYPE_NON_CONSUMABLE = 2;
    public static final int TYPE_SUBSCRIPTION = 3;

    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;

    /**
     * Parcel.createTypedArray uses this creator on the receiving side to rebuild products, and the
     * Parcelable machinery looks it up by the name CREATOR.
     */
    public static final Parcelable.Creator CREATOR = new ProductCreator();
    private String id;
    private int type;
    private int status;
    private String title;
    private String description;
    private float price;

    /**
     * The read order must match writeToParcel exactly (id, type, status, title, description,
     * price). Any mismatch shifts every later read.
     */
    Product(Parcel in) {
        id = in.readString();
        type = in.readInt();
        status = in.readInt();
        title = in.readString();
        description = in.readString();
        price = in.readFloat();
    }

    public Product(String id, int type, int status, String title, String description, float price) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns 0 because a product holds only strings, ints and a float, and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Writes in the same order that the parcel constructor reads.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeFloat(price);
    }

}
