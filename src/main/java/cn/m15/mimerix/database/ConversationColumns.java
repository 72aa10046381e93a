/*
 * Constants describing the conversation table as the provider exposes it: its content URI, its
 * list and single-row MIME types, and the default order, which is descending packet_id.
 */
package cn.m15.mimerix.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ConversationColumns implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://"+DatabaseContract.AUTHORITY+"/"+ DatabaseContract.TABLE_NAME);

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd."+DatabaseContract.AUTHORITY+"."+ DatabaseContract.TABLE_NAME;

    public static final String CONTENT_TYPE_ITEM =
            "vnd.android.cursor.item/vnd."+DatabaseContract.AUTHORITY+"."+ DatabaseContract.TABLE_NAME;

    public static final String DEFAULT_SORT_ORDER = "packet_id DESC";

}
