package unnamed;

import android.os.AsyncTask;

/***********************************************************************
 *后台停止fileCache并重置加载状态
 **********************************************************************/
class ScanTask extends AsyncTask<Void, Void, Void>{
    final MediaManager owner;
    ScanTask(MediaManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        if(this.owner.fileCache != null){
            this.owner.fileCache.stop(); // 后台停止fileCache
            this.owner.loaded = false;
        }
        return null;
    }

}
