/*
 * Rebuilds AdImage objects from a parcel and allocates AdImage arrays, acting as a Parcelable
 * creator.
 */
package app.ad.api;

import android.os.Parcel;
import android.os.Parcelable;

class RestoreItemCreator
		implements Parcelable.Creator<AdImage> {
	public AdImage createFromParcel(Parcel in) {
		return new AdImage(in);
	}

	public AdImage[] newArray(int size) {
		return new AdImage[size];
	}
}
