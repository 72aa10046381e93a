/*
 * Fragment for picking installed apps to send. It loads launchable user apps into a grid in the
 * background, and each tap toggles the app's APK in the application-wide selection map, which is
 * capped at 1000 files. Per-type counts live in the static fileGroups inherited from
 * BaseTransferFragment. After each change the hosting SelectActivity receives the type 3 count and
 * the total app count so it can update its select-all state. Select-all runs in SelectAllTask, and
 * the menu item stays disabled until the task finishes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.AppEntry;
import cn.m15.mimerix.entry.IntPair;
import cn.m15.mimerix.entry.TransferFile;
import cn.mimerix.ui.activity.SelectActivity;

import java.util.Comparator;

@SuppressLint({"NewApi"})
public class AppSelectFragment extends BaseTransferFragment implements AdapterView.OnItemClickListener
{
  // Shared sort order for the loaded app list, used by LoadAppsTask.
  public static final Comparator LABEL_COMPARATOR = new LabelComparator();
  AppAdapter adapter;
  GridView gridView;
  PackageManager packageManager;
  ProgressBar progressBar;

  public AppSelectFragment()
  {
    // Type 3 marks apps in the selection; onCreateView sets it again.
    this.transferType = 3;
  }

  // The grid stays hidden behind the progress bar until LoadAppsTask posts its result back.
  public void loadApps()
  {
    this.progressBar.setVisibility(View.VISIBLE);
    this.gridView.setVisibility(View.GONE);
    new LoadAppsTask(this).execute(new Void[0]);
  }

  @Override
  public void startSelectAll()
  {
    super.startSelectAll();
    // The item stays disabled until SelectAllTask re-enables it on completion, so a second run
    // cannot start while one is in progress.
    SelectActivity.selectAllItem.setEnabled(false);
    new SelectAllTask(this).execute(new Void[0]);
  }

  // Unchecks select-all, then refreshes the activity and the rows; the adapter is still null
  // before onCreateView has run.
  public void resetSelection()
  {
    ((SelectActivity)getActivity()).setSelectAllChecked(false);
    updateActivityState();
    if (this.adapter != null)
        this.adapter.notifyDataSetChanged();
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.app_select_fragment, paramViewGroup, false);
    this.transferType = 3;
    this.packageManager = getActivity().getPackageManager();
    this.progressBar = ((ProgressBar)localView.findViewById(R.id.progress_bar));
    this.gridView = ((GridView)localView.findViewById(R.id.grid));
    this.gridView.setOnItemClickListener(this);
    this.adapter = new AppAdapter(this, getActivity());
    this.gridView.setAdapter(this.adapter);
    loadApps();
    return localView;
  }

  // Builds a TransferFile from the APK and ignores entries without an existing source file. Unlike
  // addFile, it does not first remove an existing entry for the same path, so both callers check
  // isSelected before calling it.
  public void addTransferFile(int paramInt, AppEntry paramAppInfo)
  {
    if ((paramAppInfo.sourceFile != null) && (paramAppInfo.sourceFile.exists()))
    {
      TransferFile localTransferFile = new TransferFile();
      localTransferFile.name = paramAppInfo.label;
      localTransferFile.path = paramAppInfo.sourceFile.getAbsolutePath();
      localTransferFile.size = String.valueOf(paramAppInfo.sourceFile.length());
      localTransferFile.type = paramInt;
      localTransferFile.packageName = paramAppInfo.appInfo.packageName;
      // With 1000 entries already selected nothing is added; onItemClick detects this by comparing
      // the map size before and after.
      if (MyApplication.instance.selectedFiles.size() < 1000)
      {
        MyApplication.instance.selectedFiles.put(localTransferFile.path, localTransferFile);
        // The count for this type starts at 1 on the first add and is incremented afterwards, so
        // selecting two apps leaves second at 2.
        IntPair localFileCountForType = (IntPair)fileGroups.get(paramInt);
        if (localFileCountForType == null)
        {
          localFileCountForType = new IntPair();
          localFileCountForType.first = paramInt;
          localFileCountForType.second = 1;
        }
        else
        {
          localFileCountForType.second++;
        }
        fileGroups.put(paramInt, localFileCountForType);
      }
    }
  }

  @Override
  public void onHiddenChanged(boolean paramBoolean)
  {
    super.onHiddenChanged(paramBoolean);
    // When the tab becomes visible again, the activity's check state is refreshed; countForType
    // reports -1 when no app is selected.
    if (!paramBoolean)
    {
      ((SelectActivity)getActivity()).updateCheckState(countForType(3), appCount);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Redraws the rows so the check marks reflect selections changed while the fragment was
    // paused.
    this.adapter.notifyDataSetChanged();
  }

  public void onItemClick(AdapterView adapterView, View paramView, int paramInt, long paramLong)
  {
    AppEntry entry = this.adapter.getAppInfo(paramInt);
    boolean select = false;
    // A tap toggles the entry: an unselected path is added and a selected one is removed.
    if (!isSelected(entry.sourceFile.getAbsolutePath()))
    {
      select = true;
    }

    ViewHolder viewHolder = (ViewHolder)paramView.getTag();
    // The size before the change is kept in a shared static and used below to tell whether an add
    // was refused.
    previousFileCount = MyApplication.instance.selectedFiles.size();
    if(select){
      addTransferFile(this.transferType, entry);
    }else{
      removeFile(entry.sourceFile.getAbsolutePath());
    }
    updateActivityState();
    // A size of 1000 both before and after means the add was refused at the cap, so the row stays
    // unchecked and a toast is shown. Removing a file at 1000 drops the size to 999, which takes
    // the other branch.
    if ((previousFileCount == 1000) && (MyApplication.instance.selectedFiles.size() == 1000))
    {
      viewHolder.checkView.setImageResource(R.drawable.btn_shortcut_uncheck);
      Toast.makeText(getActivity(), getString(R.string.max_file_count), Toast.LENGTH_SHORT).show();
    } else
    {
      viewHolder.checkView.setImageResource(select ? R.drawable.btn_shortcut_check : R.drawable.btn_shortcut_uncheck);
    }
    ((SelectActivity)getActivity()).updateCheckState(countForType(3), appCount);
  }
}
