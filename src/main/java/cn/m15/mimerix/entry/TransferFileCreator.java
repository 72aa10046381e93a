/*
 * Rebuilds TransferFile objects from a Parcel. createFromParcel delegates to the
 * TransferFile(Parcel) constructor, and newArray returns a real TransferFile array, so the result
 * can be cast.
 */
package cn.m15.mimerix.entry;

import android.os.Parcel;
import android.os.Parcelable;

final class TransferFileCreator implements Parcelable.Creator {
    TransferFileCreator() {
    }

    public TransferFile readTransferFile(Parcel source) {
        return new TransferFile(source);
    }

    public TransferFile[] allocateArray(int count) {
        return new TransferFile[count];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readTransferFile(source);
    }

    @Override
    public Object[] newArray(int size) {
        return allocateArray(size);
    }
}
