/*
 * Receives the media query that ScanFilesTask starts with token 1 and copies column 2 of every row
 * into the activity's itemList. When scanResults is non-empty, it then starts SavePathSetTask to
 * filter and store the paths. Callbacks arrive on the thread that created this handler.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class MediaQueryHandler extends AsyncQueryHandler {
    final SelectActivity activity;

    public MediaQueryHandler(SelectActivity selectactivity, ContentResolver contentresolver)
    {
        super(contentresolver);
        activity = selectactivity;
    }

    @Override
    protected void onQueryComplete(int i, Object obj, Cursor cursor)
    {
        if (i == 1 && cursor != null)
        {
            // Each completed query replaces the old list with a fresh one, so rows never pile up
            // across queries.
            activity.itemList = new ArrayList();
            try {
                while (cursor.moveToNext())
                    activity.itemList.add(cursor.getString(2));
                if (activity.scanResults != null && activity.scanResults.size() != 0)
                {
                    SavePathSetTask savepathsettask = new SavePathSetTask(this);
                    Void avoid[] = new Void[0];
                    savepathsettask.execute(avoid);
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            finally {
                // Closed in finally, so the cursor is released even when reading a row throws.
                cursor.close();
            }
        }
    }


}
