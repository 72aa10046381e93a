/*
 * Posted to the UI thread after a successful list fetch; it starts the activity's radar animation.
 */
package cn.mimerix.ui.activity;

class FileListFetchDoneRunnable implements Runnable {
	final FileListFetcher fetchTask;
	
	FileListFetchDoneRunnable(FileListFetcher fetchTask) {
		this.fetchTask = fetchTask;
	}
	
	@Override
	public void run() {
		this.fetchTask.activity.startRadarAnimation();
	}
}
