/*
 * Notified by ConversationDao after a delete or batch finishes.
 */
package cn.m15.mimerix.database;

public interface OperationCallback {

    void onComplete();

}
