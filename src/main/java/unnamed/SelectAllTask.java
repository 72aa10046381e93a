/*
 * Applies the select-all item's checked state in the background. If it is checked, every listed
 * app not yet selected is added, up to the 1000-file cap; if not, all type 3 files are removed.
 * Back on the main thread, if the activity is still alive, the task redraws the rows, re-enables
 * the item, updates the check counts and warns when the cap is reached.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.AppEntry;
import cn.mimerix.ui.activity.SelectActivity;

class SelectAllTask extends AsyncTask
{
  final AppSelectFragment owner;

  SelectAllTask(AppSelectFragment owner)
  {
    this.owner = owner;
  }

  protected Void selectAllInBackground(Void[] params)
  {
    if (SelectActivity.selectAllItem.isChecked())
    {
      int i = this.owner.adapter.getCount();
      for (int j = 0; j < i; j++)
      {
        AppEntry entry = owner.adapter.getAppInfo(j);
        // Already selected apps are skipped because addTransferFile would otherwise count them
        // twice.
        if (!BaseTransferFragment.isSelected(entry.sourceFile.getAbsolutePath()))
           owner.addTransferFile(owner.transferType, entry);
      }
    }else{
      this.owner.removeFilesOfType(3);
    }
    return null;
  }

  protected void onSelectAllDone(Void result)
  {
    if ((this.owner.getActivity() == null) || (this.owner.getActivity().isFinishing()))
    {
    }else{
      this.owner.adapter.notifyDataSetChanged();
      this.owner.updateActivityState();
      SelectActivity.selectAllItem.setEnabled(true);
      ((SelectActivity)this.owner.getActivity()).updateCheckState(BaseTransferFragment.countForType(3), BaseTransferFragment.appCount);
      // A size of exactly 1000 after the run means the cap was hit, or that the selection filled
      // it exactly.
      if(MyApplication.instance.selectedFiles.size() == 1000){
        Toast.makeText(this.owner.getActivity(),this.owner.getString(R.string.max_file_count) , Toast.LENGTH_SHORT).show();
        return;
      }
    }
  }

  protected Object doInBackground(Object[] params)
  {
    return selectAllInBackground((Void[])params);
  }

  protected void onPostExecute(Object result) {
    onSelectAllDone((Void)result);
  }
}
