/*
 * Serves images for the "image2" action: the built-in logo for path "icon", otherwise a file from
 * MediaManager's shared paths. A shared file is sent as a 120x120 thumbnail when is_thumb is
 * positive, raw when it is a .gif, and otherwise as a copy scaled to fit 1024x1024. Every failure,
 * including a missing path, ends in missingParamResponse, so errors arrive with status OK.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import cn.m15.mimerix.R;
import cn.m15.mimerix.utils.FileUtils;
import cn.m15.mimerix.utils.ThumbnailHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

/** 缩略图片获取  */
public class ImageHandler extends BaseHandler {
    @Override
    public Response handle(Context context, HttpSessionImpl session,Map postParms){
        byte[] thumbnail = null;
        InputStream inputStream;

        final Map   params  = session.getParms();
        final String path   = (String)params.get("path");
        final String isThumb= (String)params.get("is_thumb"); // 是否获取缩略图
        final Response response;

        if(TextUtils.isEmpty(path)){ // path 空
            response = this.missingParamResponse();
        }else{
            if ("icon".equals(path)) { // 判断文件路径
                inputStream = context.getResources().openRawResource(R.drawable.ap_logo);
            } else {
                final File file = new File(path);

                // Paths outside the shared list, or no longer on disk, are refused the same way as
                // a missing parameter.
                if(!MediaManager.getInstance().paths.contains(path) || !file.exists()) {
                    return this.missingParamResponse(); // 不存在文件
                }else {
                    // is_thumb must be numeric: Integer.valueOf throws NumberFormatException on
                    // other text, and this method does not catch it.
                    if (!TextUtils.isEmpty(isThumb) && Integer.valueOf(isThumb) > 0 ) {
                        thumbnail = ThumbnailHelper.getThumbnailBytes(path, 120, 120); // 获取缩略图
                        inputStream = null;
                    } else if (path.endsWith(".gif")) { // 获取GIF图片
                        // Reached only for names ending in lower-case ".gif", so "a.GIF" goes to
                        // the scaling branch instead of being streamed raw.
                        try {
                            inputStream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            inputStream = null;
                        }
                    } else { // 非GIF图片获取缩放后的图片
                        thumbnail = ThumbnailHelper.getScaledImageBytes(path, 1024, 1024);
                        inputStream = null;
                    }
                    if(thumbnail != null){ // 缩略图不空
                        inputStream = new ByteArrayInputStream(thumbnail);
                    }
                    if(inputStream == null){ // 文件读取失败
                        return this.missingParamResponse();
                    }
                }
            }
            //get file suffix
            final String suffix = FileUtils.getFileExtension(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);//获得文件的mimetype
            // The type follows the request path's extension even when ThumbnailHelper regenerated
            // the bytes; an unknown extension falls back to image/jpeg.
            if(mimeType == null){
                mimeType = "image/jpeg";
            }
            response = this.newResponse(ResponseStatus.OK, mimeType, inputStream);
        }
        return response;
    }
}
