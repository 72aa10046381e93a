/*
 * Wraps an installed app's ApplicationInfo and PackageManager so that its icon and label can be
 * loaded lazily from the APK at sourceDir. Both loaders first check that this file still exists.
 * When it is gone, they fall back to the system default app icon or to the package name.
 */
package cn.m15.mimerix.entry;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.m15.mimerix.MyApplication;

import java.io.File;

public class AppEntry {

    public AppEntry(PackageManager pm, ApplicationInfo info) {
        appInfo = info;
        packageManager = pm;

        sourceFile = new File(info.sourceDir);
    }

    private PackageManager packageManager;
    public File sourceFile;
    public ApplicationInfo appInfo;
    private Drawable icon;
    private boolean loaded;
    public String label;

    /**
     * Once icon is non-null and loaded is true, the cached icon is returned. Otherwise the icon is
     * loaded again when the APK exists, and the system default icon is returned when it does not.
     */
    public Drawable getIcon() {
        if (null != icon) {
            if (loaded) {
                return icon;
            }
            if (null != sourceFile && sourceFile.exists()) {
                loaded = true;
                icon = appInfo.loadIcon(packageManager);
                return icon;
            }
        } else {
            if (null != sourceFile && sourceFile.exists()) {
                icon = appInfo.loadIcon(packageManager);
                return icon;
            }
            loaded = false;
        }
        return MyApplication.instance.getResources().getDrawable(
                android.R.drawable.sym_def_app_icon);
    }

    /**
     * Work is skipped only when label is set and loaded is true. A missing APK sets loaded to
     * false and uses packageName, so the next call tries again.
     */
    public void loadLabel() {
        if (null != label && loaded) {
            return;
        }
        else if (!sourceFile.exists()) {
            loaded = false;
            label = appInfo.packageName;
        }
        else {
            loaded = true;
            CharSequence txt = appInfo.loadLabel(packageManager);
            label = txt != null ? txt.toString() : appInfo.packageName;
        }
    }

}
