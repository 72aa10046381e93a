/*
 * Builds and runs content-provider operations on the conversation table for sent and received file
 * transfers. applyTransferBatch either records a collection of sent files as inserts sharing one
 * timestamp, or removes their records and deletes those files that sit under the app's save
 * folder. In both cases it applies all operations as one batch through the provider's authority.
 * Received records are built one at a time by buildReceiveInsertOperation for callers to batch,
 * and deleteByLocalPath removes rows directly. Callbacks run only after the call has returned
 * without an exception.
 */
package cn.m15.mimerix.database;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Environment;
import android.os.RemoteException;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.entry.TransferFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ConversationDao {

    /**
     * 获取插入收发消息操作
     */
    private static ContentProviderOperation buildInsertOperation(TransferFile file, long time) {
        // Sent record: packet_id and time both take the same timestamp, is_send is "1", and friend
        // is left unset.
        return ContentProviderOperation.newInsert(ConversationColumns.CONTENT_URI)
                .withValue("packet_id", String.valueOf(time))
                .withValue("file_name", file.name)
                .withValue("src_path", file.url)
                .withValue("local_path", file.path)
                .withValue("is_send", String.valueOf(1))
                .withValue("file_type", file.type)
                .withValue("file_size", file.size)
                .withValue("time", String.valueOf(time))
                .build();
    }

    /**
     * 删除操作
     */
    private static ContentProviderOperation buildDeleteOperation(String localPath) {
        return ContentProviderOperation.newDelete(ConversationColumns.CONTENT_URI)
                .withSelection("local_path = ? ", new String[]{localPath})
                .build();
    }

    /**
     * 构建接收记录操作
     */
    public static ContentProviderOperation buildReceiveInsertOperation(String friend, TransferFile file, long currentTime) {
        // Received record: packet_id comes from the file as received, is_send is "0", and time is
        // the local time of receipt.
        return ContentProviderOperation.newInsert(ConversationColumns.CONTENT_URI)
                .withValue("packet_id", file.packetId)
                .withValue("is_send", String.valueOf(0))
                .withValue("friend", friend)
                .withValue("file_name", file.name)
                .withValue("src_path", file.url)
                .withValue("local_path", file.path)
                .withValue("file_type", file.type)
                .withValue("file_size", file.size)
                .withValue("time", String.valueOf(currentTime))
                .build();
    }

    /**
     * 根据LocalPath删除数据
     */
    public static void deleteByLocalPath(Context context, String localPath, OperationCallback callback) {
        // Deletes every row with this local path; the callback runs whether or not any row
        // matched.
        context.getContentResolver().delete(ConversationColumns.CONTENT_URI, "local_path = ? ",
                new String[]{localPath});
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * 根据操作集合记录键值对
     */
    public static void applyTransferBatch(Context context, boolean insert, Collection files, OperationCallback callback) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        if (insert) {
            // One timestamp serves the whole batch, so files inserted together share a packet_id;
            // for example, three files batched at 1000 ms all get packet_id "1000".
            long currentTime = System.currentTimeMillis();
            for (Iterator ite = files.iterator(); ite.hasNext(); ) {
                // Every element must be a TransferFile; any other type fails this cast.
                TransferFile file = (TransferFile) ite.next();
                //packet_id
                file.packetId = String.valueOf(currentTime);
                // The packet_id was also written back onto the file object above, so callers can
                // read the value that was stored.
                operations.add(buildInsertOperation(file, currentTime));
            }
        } else {
            File saveDir = new File(Environment.getExternalStorageDirectory(), AppConstants.SAVE_DIR_NAME);
            for (Iterator ite = files.iterator(); ite.hasNext(); ) {
                TransferFile file = (TransferFile) ite.next();
                operations.add(buildDeleteOperation(file.path));
                File f = new File(file.path);
                // Only files under the external save folder are removed from storage, while the
                // database row is removed for every path.
                if (file.path.startsWith(saveDir.getPath()) && f.exists()) {
                    f.delete();
                }
            }
        }
        // An empty collection produces no operations, so nothing is applied and the callback is
        // not called.
        if (operations.size() > 0) {
            try {
                context.getContentResolver().applyBatch(DatabaseContract.AUTHORITY, operations);
                if (callback != null) {
                    callback.onComplete();
                }
                // 批量操作后短暂休眠
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
}
