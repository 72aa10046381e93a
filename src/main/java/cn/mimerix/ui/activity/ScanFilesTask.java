/*
 * First step of the media scan. getMediaDirs runs off the main thread and fills the activity's
 * scanResults. Only if it found any does onPostExecute start the asynchronous media query with
 * token 1, which MediaQueryHandler completes.
 */
package cn.mimerix.ui.activity;

import android.os.AsyncTask;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.utils.StorageUtil;

class ScanFilesTask extends AsyncTask<Void, Void, Void> {
    final SelectActivity activity;

    ScanFilesTask(SelectActivity selectactivity)
    {
        activity = selectactivity;
    }

    protected Void scanMediaFiles(Void params[])
    {
        activity.scanResults = StorageUtil.getMediaDirs(activity, false);
        return null;
    }

    protected void onScanFinished(Void result)
    {
        super.onPostExecute(result);
        if (activity.scanResults != null && activity.scanResults.size() != 0)
            activity.mediaLoader.startQuery(1, null, activity.videoUri, AppConstants.PROJECTION, "_size > 0 ", null, "_display_name");
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return scanMediaFiles(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onScanFinished(result);
    }

}
