package unnamed;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import cn.m15.mimerix.entry.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads installed apps in the background and hands them to the adapter on the main thread.
 */
class LoadAppsTask extends AsyncTask
{
  final AppSelectFragment owner;

  LoadAppsTask(AppSelectFragment paramAppSelectFragment)
  {
    this.owner = paramAppSelectFragment;
  }

  protected ArrayList loadInstalledApps(Void[] paramArrayOfVoid)
  {
    List localList = this.owner.packageManager.getInstalledApplications(8192);
    if (localList == null)
      localList = new ArrayList();
    int i = localList.size();
    ArrayList localArrayList = new ArrayList(i);
    for (int j = 0; j < i; j++)
    {
      ApplicationInfo localApplicationInfo = (ApplicationInfo)localList.get(j);
      // Skips system apps (FLAG_SYSTEM, 0x1), updated system apps (FLAG_UPDATED_SYSTEM_APP, 0x80)
      // and apps with no launcher intent.
      if (((localApplicationInfo.flags & 0x1) != 0) || ((localApplicationInfo.flags & 0x80) != 0) || (this.owner.packageManager.getLaunchIntentForPackage(localApplicationInfo.packageName) == null))
        continue;
      AppEntry entry =new AppEntry(owner.packageManager, localApplicationInfo);
      // The label is loaded here so it is set before the list is sorted by it.
      entry.loadLabel();
      localArrayList.add(entry);
    }
    Collections.sort(localArrayList, AppSelectFragment.LABEL_COMPARATOR);
    return localArrayList;
  }

  protected void showApps(ArrayList paramArrayList)
  {
    this.owner.adapter.addApps(paramArrayList);
    // appCount is the total that the select-all state is compared against.
    BaseTransferFragment.appCount = this.owner.adapter.getCount();
    this.owner.progressBar.setVisibility(8);
    this.owner.gridView.setVisibility(0);
  }

  protected Object doInBackground(Object[] paramArrayOfObject)
  {
    return loadInstalledApps((Void[])paramArrayOfObject);
  }

  protected void onPostExecute(Object paramObject)
  {
    showApps((ArrayList)paramObject);
  }
}
