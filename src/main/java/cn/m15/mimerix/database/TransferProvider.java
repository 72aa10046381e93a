/*
 * Content provider serving the conversation table of transfer.db. A URI of the table path matches
 * code 1 and selects the whole table. The same path with a numeric id appended matches code 2 and
 * narrows the work to that _id. Each write notifies observers of the URI it used, and query
 * registers its cursor on the requested URI so those notifications reach it. applyBatch runs all
 * of its operations inside one database transaction, so a batch is saved together or not at all.
 */
package cn.m15.mimerix.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

public class TransferProvider extends ContentProvider {

    /**
     * Shared by all instances and filled once by the static block below.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "conversation", 1);
        uriMatcher.addURI(DatabaseContract.AUTHORITY, "conversation/#", 2);
    }

    private TransferDbHelper dbHelper;

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        // The results line up one to one with the operations.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        int i = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // SQLiteOpenHelper hands the same database object to the insert and delete calls made by
        // each operation, so their writes join this transaction.
        db.beginTransaction();
        try {
            for (ContentProviderOperation operation : operations) {
                results[i] = operation.apply(this, results, i + 1);
                i++;
            }
            // Reached only when every operation succeeded. If one throws
            // OperationApplicationException, the transaction is left unmarked and endTransaction
            // rolls back all of it, while the caller gets results with null entries and no
            // exception.
            db.setTransactionSuccessful();
            // The list must not be empty, since get(0) needs a first element; ConversationDao
            // checks the size before calling. Only the first operation's URI is notified here.
            getContext().getContentResolver().notifyChange(operations.get(0).getUri(), null);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int affectedRows;

        switch (uriMatcher.match(uri)) {
            case 1:
                affectedRows = db.delete(DatabaseContract.TABLE_NAME, where, selectionArgs);
                break;

            case 2:
                long id = ContentUris.parseId(uri);

                // For an id URI the id is tested first and any caller selection is ANDed in
                // parentheses; for example, conversation/5 with where "local_path = ? " becomes
                // "_id=5 AND (local_path = ? )".
                affectedRows = db.delete(DatabaseContract.TABLE_NAME,
                        BaseColumns._ID + "=" + id +
                                (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                        selectionArgs);
                break;
            default:
                // An unknown URI throws before any change is notified.
                throw new IllegalArgumentException("Unknow Uri " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        String type ;
        switch ( uriMatcher.match(uri) ){
            case 1:
                type = ConversationColumns.CONTENT_TYPE;
                break;
            case 2:
                type = ConversationColumns.CONTENT_TYPE_ITEM;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null) {
            throw new IllegalArgumentException("ContentValues is null");
        }
        String error = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A row must carry both packet_id and file_name, and id URIs are refused for
                // inserts.
                if (!values.containsKey("packet_id") || !values.containsKey("file_name")) {
                    error = "Packet_id or file_name is null";
                }
                break;
            default:
                error = "Unkown Uri" + uri;
                break;
        }
        if (error != null) {
            throw new IllegalArgumentException(error);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues(values);

        long id;
        String tableName = "";
        Uri insertUri = null;

        // Only code 1 can reach this point, since every other URI was rejected above.
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = DatabaseContract.TABLE_NAME;
                insertUri = ConversationColumns.CONTENT_URI;
                break;
        }

        id = db.insert(tableName, null, cv);

        // db.insert returns -1 on failure, which ends in the SQLException below. On success the
        // new row's URI, such as conversation/12, is notified and returned.
        if (id > 0 && insertUri != null) {
            Uri resultUri = ContentUris.withAppendedId(insertUri, id);
            getContext().getContentResolver().notifyChange(resultUri, null);
            return resultUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new TransferDbHelper(this.getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables(DatabaseContract.TABLE_NAME);
                break;
            case 2:
                qb.setTables(DatabaseContract.TABLE_NAME);
                // For an id URI the _id test is added to the WHERE clause alongside any selection
                // passed in.
                qb.appendWhere(BaseColumns._ID + "=" + String.valueOf(ContentUris.parseId(uri)));
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri " + uri);
        }

        String orderBy;
        // A null or empty sort order falls back to descending packet_id.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = ConversationColumns.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int affectedRows = 0;

        switch (uriMatcher.match(uri)) {
            case 1:
                affectedRows = db.update(DatabaseContract.TABLE_NAME, values, selection, selectionArgs);
                break;
            case 2:
                long id = ContentUris.parseId(uri);
                // Uses the same id-plus-selection rule as delete.
                affectedRows = db.update(DatabaseContract.TABLE_NAME, values, BaseColumns._ID +
                        "=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknow Uri " + uri);
        }

        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return affectedRows;
    }
}
