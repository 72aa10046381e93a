/*
 * Opens transfer.db at version 1 and creates the conversation table the first time the database is
 * opened. Apart from _id, every column is declared without a type, so SQLite stores each value in
 * the form it is given.
 */
package cn.m15.mimerix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TransferDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "transfer.db";

    private static final int DATABASE_VERSION = 1;

    private final String createTableSql;

    public TransferDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        createTableSql = "CREATE TABLE conversation ( _id INTEGER PRIMARY KEY AUTOINCREMENT,packet_id,file_name,src_path,local_path,file_size,file_type,is_send,friend,is_exist,time)";
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
