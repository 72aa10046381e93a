/*
 * On each timer tick, sums every value of the activity's sizeByPath and progressByPath maps,
 * copying each set of values into a list first. It then hands the two totals to a
 * ProgressUpdateRunnable that the activity runs on its UI thread.
 */
package cn.mimerix.ui.activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TimerTask;

/**
 * Timer tick that adds up all file sizes and all progress values and posts both totals to the UI
 * thread.
 */
class TransferProgressTimerTask extends TimerTask {
    final TransferActivity activity;

    TransferProgressTimerTask(TransferActivity transferactivity)
    {
        super();
        activity = transferactivity;
    }

    @Override
    public void run()
    {
        Collection collection = activity.sizeByPath.values();
        ArrayList arraylist = new ArrayList(collection);
        // Both totals start at zero, so empty maps post 0 and 0; every map value must be a Long or
        // the cast in the loops throws.
        Long long1 = Long.valueOf(0L);
        Collection collection1 = activity.progressByPath.values();
        ArrayList arraylist1 = new ArrayList(collection1);
        Long long2 = Long.valueOf(0L);
        // Example: sizes 100 and 50 with progress 100 and 20 give totals of 150 and 120.
        for (int i = 0; i < arraylist.size(); i++)
            long1 = Long.valueOf(long1.longValue() + ((Long)arraylist.get(i)).longValue());

        for (int j = 0; j < arraylist1.size(); j++)
            long2 = Long.valueOf(long2.longValue() + ((Long)arraylist1.get(j)).longValue());

        activity.runOnUiThread(new ProgressUpdateRunnable(this, long1, long2));
    }
}
