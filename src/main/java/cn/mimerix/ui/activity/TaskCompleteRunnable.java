/*
 * Both fields are fixed at construction, and run only passes the task to the activity, so the
 * thread it runs on is chosen by whoever posts it.
 */
package cn.mimerix.ui.activity;

import unnamed.DownloadTask;

/**
 * Hands a finished download to ReceiveActivity.onComplete on the UI thread.
 */
class TaskCompleteRunnable implements Runnable {
	final ReceiveActivity activity;
	final DownloadTask task;
	
	TaskCompleteRunnable(ReceiveActivity activity, DownloadTask task) {
		this.activity = activity;
		this.task = task;
	}
	
	@Override
	public void run() {
		this.activity.onComplete(this.task);
	}
}
