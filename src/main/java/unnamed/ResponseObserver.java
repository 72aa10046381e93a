/*
 * Receiver of FileResponse transfer events; it registers with ResponseListenerManager, which
 * forwards each event to it.
 */
package unnamed;

/**
 * 接口形式发出通知
 */
public interface ResponseObserver {

    public void onStart(FileResponse response);

    public void onProgress(FileResponse response);

    public void onComplete(FileResponse response);

    public void onError(FileResponse response);
}
