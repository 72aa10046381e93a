/*
 * Holds the folder names, intent actions and extra keys that the service, screens and downloads
 * pass to one another, plus the sender's server address. The only logic is in hotspotServer, which
 * reads the system property on every call, so a property set later still takes effect.
 */
package cn.m15.mimerix;

import android.provider.MediaStore;

public final class AppConstants {

    /** Folder under external storage where received and uploaded files are kept. */
    public static final String SAVE_DIR_NAME = "MimeRix";
    /** Download folder relative to external storage, inside SAVE_DIR_NAME. */
    public static final String DOWNLOAD_DIR = SAVE_DIR_NAME + "/";
    /** Folder under external storage for camera pictures taken for an upload. */
    public static final String APP_DIR = SAVE_DIR_NAME + "/Camera";

    /** _id, name, path and duration in ms of a video or audio file. */
    public static final String[] PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.DURATION};

    /**
     * Extra key for the JSON text of the content to share; MimeRixService parses it into a
     * JsonArray.
     */
    public static final String SHARE_CONTENT = "share_content";

    public static final String ACTION_REFRESH_IP = "cn.m15.mimerix.action.REFRESH_IP";

    /** Sent by the server when a receiver asks to download; carries the receiver's address. */
    public static final String ACTION_TRANSFER_START = "cn.m15.mimerix.action.TRANSFER_START";
    /**
     * Same string as the "packet_id" key that TransferFile.toJson writes.
     */
    public static final String EXTRA_PACKET_ID = "packet_id";

    /**
     * Keys under which MimeRixService reads one parcelled TransferFile (type 0) or a parcelled
     * list of them (type 1).
     */
    public static final String EXTRA_TRANSFER_FILE = "transfer_file";
    public static final String EXTRA_FILE_LIST = "file_list";
    /** The sender's name. */
    public static final String EXTRA_PAGE_TITLE = "page_title";

    /**
     * The sender's server as seen from its own hotspot. The system property
     * "mimerix.hotspot.server" points it elsewhere, e.g. at this machine.
     */
    public static String hotspotServer() {
        return System.getProperty("mimerix.hotspot.server", "http://192.168.43.1:9000");
    }

    /**
     * Private so the class only serves as a holder of constants.
     */
    private AppConstants() {
    }
}
