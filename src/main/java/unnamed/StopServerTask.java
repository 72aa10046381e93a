/*
 * Calls stop() on owner.server from a background thread and then clears owner.started; with no
 * server, or if stop() throws, started keeps its value.
 */
package unnamed;

import android.os.AsyncTask;

/***********************************************************************
 *后台停止服务并重置启动状态
 **********************************************************************/
class StopServerTask extends AsyncTask<Void, Void, Void>{
    final MediaManager owner;
    StopServerTask(MediaManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        if(this.owner.server != null){
            this.owner.server.stop(); // 后台停止服务
            this.owner.started = false;
        }
        return null;
    }

}
