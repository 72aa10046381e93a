/*
 * Shows the activity's retry dialog when run, e.g. when posted to a handler.
 */
package cn.mimerix.ui.activity;

class LinkRefreshRunnable implements Runnable {

    final LinkActivity activity;

    LinkRefreshRunnable(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showRetryDialog();
    }
}
