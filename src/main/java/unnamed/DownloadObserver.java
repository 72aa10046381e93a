/*
 * Each method receives the DownloadTask it reports on, so one observer can follow several
 * downloads.
 */
package unnamed;

public interface DownloadObserver {
    /**
     * 开始
     * 进度
     * 完成
     * 失败
     */
    public void onStarted(DownloadTask task);
    public void onProgress(DownloadTask task);
    public void onComplete(DownloadTask task);
    public void onFailed(DownloadTask task);
}
