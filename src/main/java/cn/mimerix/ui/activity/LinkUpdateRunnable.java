package cn.mimerix.ui.activity;

/**
 * Wraps showRetryDialog so it can be posted or scheduled as a Runnable.
 */
class LinkUpdateRunnable implements Runnable {

    final LinkActivity activity;

    LinkUpdateRunnable(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showRetryDialog();
    }
}
