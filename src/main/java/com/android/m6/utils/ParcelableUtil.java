/*
 * Converts a Parcelable to raw Parcel bytes and back into a readable Parcel.
 */
package com.android.m6.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableUtil {
    public static byte[] marshall(Parcelable parceable) {
        Parcel parcel = Parcel.obtain();
        parceable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // Recycled once the bytes are copied out, since the array outlives the parcel.
        parcel.recycle();
        return bytes;
    }

    public static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds to the start so reading begins at the first field; the caller owns the returned
        // parcel and recycles it.
        parcel.setDataPosition(0);
        return parcel;
    }
}
