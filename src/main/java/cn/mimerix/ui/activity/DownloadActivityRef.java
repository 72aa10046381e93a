/*
 * Holds the DownloadActivity given at construction and nothing else.
 */
package cn.mimerix.ui.activity;

class DownloadActivityRef {
	final DownloadActivity activity;

	DownloadActivityRef(DownloadActivity activity) {
		this.activity = activity;
	}
}
