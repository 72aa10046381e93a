/*
 * Rebuilds FileInfo objects from a Parcel and makes arrays of them, as a raw Parcelable.Creator
 * that returns Object.
 */
package cn.m15.mimerix.entry;

import android.os.Parcel;
import android.os.Parcelable;

final class FileInfoCreator implements Parcelable.Creator {
    FileInfoCreator() {
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new FileInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new FileInfo[size];
    }
}
