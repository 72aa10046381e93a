/*
 * Last step after the media query. On a worker thread it filters scanResults against itemList with
 * StorageUtil.filterNestedDirs. On the main thread it then stores the result as the "pathSet"
 * string set through scanPrefsEditor.
 */
package cn.mimerix.ui.activity;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.List;

import cn.m15.mimerix.utils.StorageUtil;

class SavePathSetTask extends AsyncTask<Void, Void, List<String>> {
    final MediaQueryHandler queryHandler;

    SavePathSetTask(MediaQueryHandler mediaqueryhandler)
    {
        super();
        queryHandler = mediaqueryhandler;
    }

    protected List queryPaths(Void params[])
    {
        return StorageUtil.filterNestedDirs(queryHandler.activity.scanResults, queryHandler.activity.itemList);
    }

    protected void savePathSet(List list)
    {
        super.onPostExecute(list);
        // A null or empty result writes nothing, so any previously saved pathSet stays. The
        // HashSet drops duplicate paths and their order.
        if (list != null && list.size() != 0)
        {
            HashSet hashset = new HashSet(list);
            queryHandler.activity.scanPrefsEditor.putStringSet("pathSet", hashset);
            queryHandler.activity.scanPrefsEditor.commit();
        }
    }

    @Override
    protected List<String> doInBackground(Void... params)
    {
        return queryPaths(params);
    }

    @Override
    protected void onPostExecute(List<String> list)
    {
        savePathSet(list);
    }
}
