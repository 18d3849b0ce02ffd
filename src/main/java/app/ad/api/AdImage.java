/*
 * Each field is written and read back in one fixed order, strings with writeString and readString
 * and purchaseOption as an int, so adding or reordering a field means changing writeToParcel and
 * the Parcel constructor together.
 */
package app.ad.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable purchase record: transaction id, product id, purchase option, transaction data,
 * purchase data and its signature. The Parcel constructor reads what writeToParcel writes, in the
 * same order.
 */
public class AdImage
        implements Parcelable {
    /**
     * Android looks up this public static CREATOR field by name when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new RestoreItemCreator();
    public String transactionId;
    public String productId;
    public int purchaseOption;
    public String transactionData;
    public String purchaseData;
    public String signature;

    AdImage(Parcel in) {
        transactionId = in.readString();
        productId = in.readString();
        purchaseOption = in.readInt();
        transactionData = in.readString();
        purchaseData = in.readString();
        signature = in.readString();
    }

    public AdImage(String transactionId, String productId, int purchaseOption, String transactionData,
            String purchaseData, String signature) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.purchaseOption = purchaseOption;
        this.transactionData = transactionData;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    /**
     * No field is a file descriptor, so there are no special contents to report.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored; the same six values are written whatever the caller passes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionId);
        dest.writeString(productId);
        dest.writeInt(purchaseOption);
        dest.writeString(transactionData);
        dest.writeString(purchaseData);
        dest.writeString(signature);
    }
}
