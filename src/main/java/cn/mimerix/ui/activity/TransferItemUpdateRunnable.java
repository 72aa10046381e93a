/*
 * Holds a path captured at construction and hands it to TransferActivity.updateAdapterData on
 * whichever thread runs it.
 */
package cn.mimerix.ui.activity;

class TransferItemUpdateRunnable implements Runnable {
    final TransferActivity activity;
    final String path;

    TransferItemUpdateRunnable(TransferActivity transferactivity, String s)
    {
        activity = transferactivity;
        path = s;
    }

    @Override
    public void run()
    {
        activity.updateAdapterData(path);
    }
}
