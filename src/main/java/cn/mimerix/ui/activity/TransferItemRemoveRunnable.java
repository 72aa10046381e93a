/*
 * Carries one file path into TransferActivity.updateAdapterData, which runs with that path
 * whenever this Runnable is executed.
 */
package cn.mimerix.ui.activity;

class TransferItemRemoveRunnable implements Runnable {
    final TransferActivity activity;
    final String path;

    TransferItemRemoveRunnable(TransferActivity transferactivity, String s)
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
