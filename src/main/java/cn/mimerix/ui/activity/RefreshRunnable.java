/*
 * Restarts the transfer screen's radar animation and then its refresh timer, in that order, each
 * time it runs.
 */
package cn.mimerix.ui.activity;

class RefreshRunnable implements Runnable {
    final TransferActivity activity;

    RefreshRunnable(TransferActivity transferactivity)
    {
        activity = transferactivity;
    }

    @Override
    public void run()
    {
        activity.startRadarAnimation();
        activity.startRefreshTimer();
    }
}
