/*
 * Serves an installed APK as a download. It picks a package, asks FileUtils for that package's APK
 * path, opens the file and wraps the stream in an attachment response with the APK MIME type. Any
 * non-empty "path" query value selects the fixed package name that MediaListHandler sends under
 * the same key; otherwise the app's own package is sent.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import cn.m15.mimerix.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

/** Handler下载文件  */
public class ApkDownloadHandler extends BaseHandler {

    /** 下载apk文件  **/
    @Override
    public Response handle(Context context, HttpSessionImpl session,Map postParms){
        final Map params    = session.getParms();
        final String isZero=(String)params.get("path");
        String packageName;
        // Only whether "path" is empty matters here; its value is never read as a file path, so
        // "path=abc" and "path=1" behave the same.
        if(!TextUtils.isEmpty(isZero)){
            packageName = "com.zeroteam.zerolauncher";
        }else{
            packageName = context.getPackageName(); // 返回包名
        }
        final String path   = FileUtils.getApkPathByPackage(context,packageName);
        FileInputStream apkFileInput = null;
        if(path != null) {
            final File file     = new File(path);
            try {
                apkFileInput = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // A null path from FileUtils and a FileNotFoundException both leave the stream null and
        // end in a 404 plain-text reply.
        if(apkFileInput == null){ // apk文件找不到或打不开
            return this.newStringResponse(ResponseStatus.NOT_FOUND, "text/plain", "File not found!");
        }
        final Response response;
        //如果参数不为空默认为下载零桌面
        if(!TextUtils.isEmpty(isZero)){
            response = this.newAttachmentResponse(ResponseStatus.OK, "com.zeroteam.zerolauncher.apk", "application/vnd.android.package-archive", apkFileInput);
        }else{
            response = this.newAttachmentResponse(ResponseStatus.OK, context.getPackageName() + ".apk", "application/vnd.android.package-archive", apkFileInput);
        }
        return response;
    }
}
