/*
 * Applies one progress sample to the transfer screen and shows done*100/total as a whole
 * percentage. When done equals total, it ends the transfer view: the refresh timer and radar stop,
 * transferStarted clears, and the content frame replaces the animation.
 */
package cn.mimerix.ui.activity;

import android.view.View;

class ProgressUpdateRunnable implements Runnable {
    final TransferProgressTimerTask task;
    final Long totalBytes;
    final Long doneBytes;

    ProgressUpdateRunnable(TransferProgressTimerTask progressTask, Long total, Long done)
    {
        task = progressTask;
        totalBytes = total;
        doneBytes = done;
    }

    @Override
    public void run()
    {
        long l = 0L;
        // The else below belongs to the inner test, so nothing happens at all while
        // transferStarted is false.
        if (task.activity.transferStarted)
            if (totalBytes.longValue() == doneBytes.longValue())
            {
                task.activity.stopRefreshTimer();
                task.activity.stopRadarRepeat();
                task.activity.transferStarted = false;
                // When both totals are zero they count as equal, and the screen shows 0%.
                if (totalBytes.longValue() != 0L)
                    l = (doneBytes.longValue() * 100L) / totalBytes.longValue();
                task.activity.progressText.setText((new StringBuilder()).append(l).append("%").toString());
                task.activity.animationContainer.setVisibility(View.GONE);
                task.activity.contentFrame.setVisibility(View.VISIBLE);
            } else
            {
                // Integer division truncates. 512 of 2048 bytes gives 51200/2048 = 25, and 1023 of
                // 2048 gives 102300/2048 = 49.
                long l1 = (doneBytes.longValue() * 100L) / totalBytes.longValue();
                task.activity.progressText.setText((new StringBuilder()).append(l1).append("%").toString());
            }
    }
}
