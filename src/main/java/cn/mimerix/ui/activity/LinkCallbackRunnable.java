package cn.mimerix.ui.activity;

/**
 * Wraps showDeviceGrid so it can be posted as a Runnable.
 */
class LinkCallbackRunnable implements Runnable {

    final LinkActivity activity;

    LinkCallbackRunnable(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showDeviceGrid();
    }
}
