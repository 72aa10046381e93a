/*
 * Records a file received from the phone for the "upload" action. The upload_result parameter is
 * taken as the saved file's path. The handler asks the media scanner to index that file, builds a
 * TransferFile row from its name, size and MIME type, inserts the row through a content-provider
 * batch and broadcasts an upload-success intent. An empty parameter gives code 3; otherwise the
 * reply is code 0 with the path echoed back, whether or not the insert worked.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*************************************************************************************************
 * 对应手机端发送的请求
 * 用作接收文件,修改sqlite数据
 ************************************************************************************************/
public class UploadHandler extends BaseHandler {

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public Response handle(Context context, HttpSessionImpl session,Map postParms) {
        final Map params = session.getParms();
        final String uploadResult = (String)params.get("upload_result");


        final HashMap map = new HashMap(); // 存储响应信息
        if(TextUtils.isEmpty(uploadResult)) {
            map.put("code", 3);
        }else{
            map.put("upload_result",uploadResult);
            map.put("code", 0);

            //broadcast refresh media scanner
            final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(uploadResult)));
            context.sendBroadcast(intent);

            // insert db
            final TransferFile tf = new TransferFile();
            // packetId is the current time in milliseconds, so two uploads in the same millisecond
            // get the same id.
            tf.packetId = String.valueOf(System.currentTimeMillis());
            tf.name = FileUtils.getFileName(uploadResult);
            tf.path = uploadResult;
            // File.length returns 0 for a file that does not exist, so a wrong path is stored with
            // size "0".
            tf.size = String.valueOf(new File(uploadResult).length());

            final String mimeType = FileUtils.getMimeType(tf.name);

            if(mimeType != null){
                //image
                if(mimeType.startsWith("image/")){
                    tf.type = 0;
                }
                //audio
                else if(mimeType.startsWith("audio/")){
                    tf.type = 2;
                }
                //video
                else if(mimeType.startsWith("video/")){
                    tf.type = 1;
                }
                else if(mimeType.startsWith("application/")){
                    tf.type = 3;
                }
                else{
                    tf.type = 4;
                }
            } else  {
                tf.type = 4;
            }

            try {
                final ArrayList<ContentProviderOperation> list = new ArrayList<>();
                final ContentProviderOperation operation = cn.m15.mimerix.database.ConversationDao.buildReceiveInsertOperation(context.getString(R.string.receive_from_old), tf, System.currentTimeMillis());
                list.add(operation);
                MyApplication.instance.getContentResolver().applyBatch("cn.m15.provider.Transfer", list);
                // The success broadcast is sent only after applyBatch returns; an exception skips
                // it, but the reply below still reports code 0.
                context.sendBroadcast(new Intent("cn.m15.mimerix.upload_success"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return this.newPlainResponse(JsonUtil.toJson(map));
    }

}
