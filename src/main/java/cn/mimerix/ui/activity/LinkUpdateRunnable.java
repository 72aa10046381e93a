package cn.mimerix.ui.activity;

/**
 * Wraps refreshLink so it can be posted or scheduled as a Runnable.
 */
class LinkUpdateRunnable implements Runnable {

    final LinkActivity activity;

    LinkUpdateRunnable(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshLink();
    }
}
