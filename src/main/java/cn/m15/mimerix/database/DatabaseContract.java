/*
 * Shared authority and table name used to build provider URIs.
 */
package cn.m15.mimerix.database;

public final class DatabaseContract {

    public static final String AUTHORITY = "cn.m15.provider.Transfer";

    static final String TABLE_NAME = "conversation";

}
