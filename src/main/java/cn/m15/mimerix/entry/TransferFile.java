/*
 * Carries one file's fields between screens and the service as a Parcelable, and to the web page
 * as JSON. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so a new field must be added at the same position in both methods.
 */
package cn.m15.mimerix.entry;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One file to send or receive. type is 0 image, 1 video, 2 audio, 3 apk, 4 other.
 */
public class TransferFile implements Parcelable {

    /** Group of each type for the shared list: 0 apk, 1 picture, 2 document, 3 music, 4 movie. */
    private static final int[] TYPE_GROUPS = {1, 4, 3, 0, 2};

    public String name;
    public String path;
    /** Decimal byte count. */
    public String size;
    public int type;
    public String duration;
    public String packageName;
    /** Download URL of a received file. */
    public String url;
    /** The batch the file belongs to. */
    public String packetId;

    public static final Parcelable.Creator CREATOR = new TransferFileCreator();

    public TransferFile() {
    }

    TransferFile(Parcel in) {
        name = in.readString();
        path = in.readString();
        size = in.readString();
        type = in.readInt();
        duration = in.readString();
        packageName = in.readString();
        url = in.readString();
        packetId = in.readString();
    }

    /**
     * Looks up the group by type as an index, so type 1 (video) gives 4 (movie). Types outside
     * 0..4 fall back to group 2, document.
     */
    public int group() {
        return type >= 0 && type < TYPE_GROUPS.length ? TYPE_GROUPS[type] : 2;
    }

    /**
     * Unlike the Parcel, the JSON leaves out url. A null field is dropped by JSONObject.put rather
     * than written as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("path", path);
        json.put("size", size);
        json.put("type", type);
        json.put("duration", duration);
        json.put("package_name", packageName);
        json.put("packet_id", packetId);
        return json;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(path);
        out.writeString(size);
        out.writeInt(type);
        out.writeString(duration);
        out.writeString(packageName);
        out.writeString(url);
        out.writeString(packetId);
    }
}
