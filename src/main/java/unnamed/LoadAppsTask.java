/*
 * Loads installed apps off the main thread for AppSelectFragment. It keeps only apps that are
 * neither system nor updated-system apps and that have a launch intent, loads each label and sorts
 * the list with LABEL_COMPARATOR. Back on the main thread, the list goes to the adapter, appCount
 * records its size and the grid replaces the progress bar.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;

import cn.m15.mimerix.entry.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LoadAppsTask extends AsyncTask
{
  final AppSelectFragment owner;

  LoadAppsTask(AppSelectFragment owner)
  {
    this.owner = owner;
  }

  protected ArrayList loadInstalledApps(Void[] params)
  {
    List apps = this.owner.packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
    // A null list is treated as empty, which leaves an empty grid and sets appCount to 0.
    if (apps == null)
      apps = new ArrayList();
    int i = apps.size();
    ArrayList entries = new ArrayList(i);
    for (int j = 0; j < i; j++)
    {
      ApplicationInfo appInfo = (ApplicationInfo)apps.get(j);
      if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || (this.owner.packageManager.getLaunchIntentForPackage(appInfo.packageName) == null))
        continue;
      AppEntry entry =new AppEntry(owner.packageManager, appInfo);
      // Labels are loaded here, in the background, so they are ready for sorting and for the grid.
      entry.loadLabel();
      entries.add(entry);
    }
    Collections.sort(entries, AppSelectFragment.LABEL_COMPARATOR);
    return entries;
  }

  protected void showApps(ArrayList apps)
  {
    this.owner.adapter.addApps(apps);
    BaseTransferFragment.appCount = this.owner.adapter.getCount();
    this.owner.progressBar.setVisibility(View.GONE);
    this.owner.gridView.setVisibility(View.VISIBLE);
  }

  protected Object doInBackground(Object[] params)
  {
    return loadInstalledApps((Void[])params);
  }

  protected void onPostExecute(Object result)
  {
    showApps((ArrayList)result);
  }
}
