/*
 * On each timer tick, sums the values of activity.totalSizes and activity.transferredSizes
 * separately and posts a ProgressTextUpdater carrying both sums to the UI thread.
 */
package cn.mimerix.ui.activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {
	final ReceiveActivity activity;
	
	ProgressTimerTask(ReceiveActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		
		Collection<Long> tSizeCol = this.activity.totalSizes.values();
		// Values are copied into a list first, and the loop sums the copy rather than the map's
		// live view.
		List<Long> tSizeList = new ArrayList<Long>(tSizeCol);
		Long tTotalSize = 0l;
		
		Collection<Long> rSizeCol = this.activity.transferredSizes.values();
		List<Long> rSizeList = new ArrayList<Long>(rSizeCol);
		Long tDoneSize = 0l;
		
		int i = 0, size = tSizeList.size();
		for (; i < size; ++i) {
			tTotalSize += tSizeList.get(i);
		}
		i = 0; size = rSizeList.size();
		for (; i < size; ++i) {
			tDoneSize += rSizeList.get(i);
		}
		
		this.activity.runOnUiThread(new ProgressTextUpdater(this, tTotalSize, tDoneSize));
	}
}
