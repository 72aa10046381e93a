/*
 * Builds the JSON catalogue for the "list" action from MediaManager's mediaList. An empty or
 * absent list gives code 1 and "No data". Otherwise the reply carries code 0, the list under
 * "data", the device make and model, and this app's version name. When a fixed package's APK can
 * be found, that package name is added under "path", which clients send back to
 * ApkDownloadHandler.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m15.mimerix.utils.FileUtils;

import java.util.Map;

/*********************用手机端通过http协议获取媒体文件列表**************************************************************
 * Hander获取Meida列表
 *
 *
 ********************************************************************************************/
public class MediaListHandler extends BaseHandler {

    @Override
    public Response handle(Context context, HttpSessionImpl session,Map postParms) {
        final JsonObject rootJsonObject = new JsonObject();

        if(MediaManager.getInstance().mediaList == null || MediaManager.getInstance().mediaList.size() == 0)
        {
            rootJsonObject.put("code", 1); // 设置JsonObject根节点
            rootJsonObject.put("msg","No data");  // 设置JsonObject
        }else{
            // put media list
            rootJsonObject.put("code", 0);
            rootJsonObject.put("data", MediaManager.getInstance().mediaList);
            // check whether zero launcher installed
            final String apkPath = FileUtils.getApkPathByPackage(context, "com.zeroteam.zerolauncher");
            // apkPath serves only as a presence test; the path itself is never sent to the client.
            if(apkPath != null)
            {
               // 设置JsonObject根节点"path"
                rootJsonObject.put("path", "com.zeroteam.zerolauncher");
            }
            // manufacture and model
            rootJsonObject.put("model", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            // version info
            String versionName=null;
            try
            {
                // context.getPackageName()返回字符串
                final PackageManager packageManager = context.getPackageManager();
                // 返回版本信息
                final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName; // 返回版本名字
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            // A failed lookup or an empty version name falls back to a fixed version string, so
            // "ver" is always present.
            if(versionName == null || TextUtils.isEmpty(versionName))
            {
                versionName = "9.9.9";
            }
            rootJsonObject.put("ver", versionName);  // 设置版本信息
        }
        return this.newPlainResponse(rootJsonObject.toString());
    }
}
