/*
 * Holds package-manager, sharing, service and account helpers for the screens. getPackageInfo goes
 * through MyApplication.instance, so it needs the Application to have been created first.
 */
package cn.m15.mimerix.utils;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.m15.mimerix.MyApplication;

import java.io.File;

public class AppUtils {

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return MyApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getApkPath(PackageInfo packageInfo) {
        // Returns null when the info has no ApplicationInfo; otherwise the path of the installed
        // APK.
        return packageInfo.applicationInfo == null ? null : packageInfo.applicationInfo.sourceDir;
    }

    /**
     * Offers the file to other apps through the share chooser.
     */
    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An unknown extension falls back to application/octet-stream, so the intent always has a
        // type.
        intent.setType(FileUtils.getMimeTypeByExtension(path));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // A null chooser title shows the default title. Starting an activity from a non-activity
        // context without FLAG_ACTIVITY_NEW_TASK throws.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares full class names, so a class with the same simple name in another package
            // does not match.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasGoogleAccount(Context context) {
        // True when at least one account of type "com.google" exists.
        return AccountManager.get(context).getAccountsByType("com.google").length > 0;
    }
}
