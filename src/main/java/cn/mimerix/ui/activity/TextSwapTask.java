/*
 * Timer task that hops to the UI thread to swap the activity's hint text with its scan title on
 * each run.
 */
package cn.mimerix.ui.activity;

import java.util.TimerTask;

class TextSwapTask extends TimerTask {

    final LinkActivity activity;

    TextSwapTask(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // TimerTask runs on the timer's background thread, and views may only be changed on the UI
        // thread.
        activity.runOnUiThread(new TextSwapRunnable(this));
    }
}
