/*
 * Plain record of one file-system entry that can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same six fields in the same
 * order, so adding a field means changing both.
 */
package cn.m15.mimerix.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {
    public String name;
    public String path;
    public boolean isDirectory;
    public long size;
    public long lastModified;
    public int type;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(path);
        // The boolean is written as the int 1 or 0, and the reader treats any nonzero value as
        // true.
        out.writeInt(isDirectory ? 1 : 0);
        out.writeLong(size);
        out.writeLong(lastModified);
        out.writeInt(type);
    }

    public static final Parcelable.Creator CREATOR = new FileInfoCreator();

    FileInfo(Parcel in) {
        name = in.readString();
        path = in.readString();
        isDirectory = 0 != in.readInt();
        size = in.readLong();
        lastModified = in.readLong();
        type = in.readInt();
    }

    public FileInfo() {
    }
}
