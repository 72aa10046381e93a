/*
 * Serves a 100x100 thumbnail for the "image" action, or the built-in logo as PNG when path is
 * "icon". Files must be in MediaManager's shared paths and must exist. When no thumbnail can be
 * made or the file is absent, the reply is JSON with code 1 and a message instead of image bytes.
 */
package unnamed;

import android.content.Context;

import cn.m15.mimerix.R;
import cn.m15.mimerix.utils.FileUtils;
import cn.m15.mimerix.utils.ThumbnailHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**  文件缩略图获取 */
public class ThumbnailHandler extends BaseHandler {

    @Override
    public Response handle(Context context, HttpSessionImpl session,Map postParms) {
        final JsonObject jsonObject = new JsonObject();
        final Map params = session.getParms();

        final String filePath = (String)params.get("path"); // 获取文件路径
        final InputStream inputStream;
        final Response response;

        if ("icon".equals(filePath)) {
            inputStream = context.getResources().openRawResource(R.drawable.ap_logo);
            response = this.newResponse(ResponseStatus.OK, "image/png", inputStream);
        } else{
            // A missing path parameter reaches new File(null), which throws NullPointerException.
            final File file = new File(filePath);
            if(MediaManager.getInstance().paths.contains(filePath) && file.exists()) { // 文件存在
                final byte[] thumbnail = ThumbnailHelper.getThumbnailBytes(filePath, 100, 100); // 获取文件缩略图
                if (thumbnail != null) {    // 有缩略图片
                    inputStream = new ByteArrayInputStream(thumbnail);
                    // The MIME type follows the file's name, not the format of the thumbnail
                    // bytes.
                    final String mimeType = FileUtils.getMimeTypeByExtension(file.getName());
                    response = this.newResponse(ResponseStatus.OK, mimeType, inputStream);
                } else { // 没有缩略图片
                    jsonObject.put("code", 1);
                    jsonObject.put("msg","No data");  // 提示没有数据
                    response = this.newPlainResponse(jsonObject.toString());
                }
            }else{ // 文件不存在
                jsonObject.put("code", 1);
                jsonObject.put("msg", "File not found!"); // 提示文件不存在
                response = this.newPlainResponse(jsonObject.toString());
            }
        }
        return response;
    }
}
