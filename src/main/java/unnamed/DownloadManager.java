/*
 * Holds download tasks for the whole process. Tasks run on a fixed pool sized to the CPU count and
 * stay in a synchronized list while active. The manager is each task's TaskListener and forwards
 * every task event to all registered DownloadObservers. Completed or failed tasks are removed
 * after observers are notified, so the positions passed to getTask shift as tasks finish.
 */
package unnamed;

import android.content.Context;

import cn.m15.mimerix.entry.TransferFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements TaskListener {

    /**
     * Created lazily by getInstance.
     */
    private static DownloadManager instance = null;

    /**
     * 添加下载任务的容器
     */
    private List tasks = Collections.synchronizedList(new ArrayList());
    /**
     * 监听下载事件的接口容器
     */
    private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    /**
     * On a 4-core device at most 4 downloads run at once; the others wait in the pool's queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(Runtime
            .getRuntime().availableProcessors());

    private DownloadManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DownloadManager getInstance() {
        if (null == instance) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * 通知所有监听器开始下载
     */
    private void notifyStarted(DownloadTask task) {
        // Callbacks run on the pool thread that reported the event. listeners is copy-on-write, so
        // an observer may add or remove observers inside a callback; the loop keeps the snapshot
        // it started with.
        for (Object object : listeners) {
            DownloadObserver listener = (DownloadObserver) object;
            if (null != listener) {
                listener.onStarted(task);
            }
        }
    }

    /**
     * 通知所有监听器正在下载中
     */
    private void notifyProgress(DownloadTask task) {
        for (Object object : listeners) {
            DownloadObserver listener = (DownloadObserver) object;
            if (null != listener) {
                listener.onProgress(task);
            }
        }
    }

    /**
     * 通知所有监听器下载完成
     */
    private void notifyComplete(DownloadTask task) {
        for (Object object : listeners) {
            DownloadObserver listener = (DownloadObserver) object;
            if (null != listener) {
                listener.onComplete(task);
            }
        }
    }

    /**
     * 通知所有监听器下载失败
     */
    private void notifyFailed(DownloadTask task) {
        for (Object object : listeners) {
            DownloadObserver listener = (DownloadObserver) object;
            if (null != listener) {
                listener.onFailed(task);
            }
        }
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public DownloadTask getTask(int position) {
        if (position < 0 || position >= tasks.size()) {
            return null;
        }
        return (DownloadTask) tasks.get(position);
    }

    /**
     * The task is added to the list before it is submitted, so getTask and getTaskCount see it
     * before its first event.
     */
    public void addTask(Context context, TransferFile tf, String savePath) {
        DownloadTask task = new DownloadTask(context, tf, savePath,
                DownloadManager.this);
        tasks.add(task);
        // 添加开始异步下载的请求
        executor.execute(task);
    }

    /**
     * tfs must hold only TransferFile elements. Each one becomes its own task, exactly as with
     * repeated addTask calls.
     */
    public void addTasks(Context context, ArrayList tfs, String savePath) {
        for (int i = 0; i < tfs.size(); i++) {
            TransferFile tf = (TransferFile) tfs.get(i);
            DownloadTask task = new DownloadTask(context, tf, savePath,
                    DownloadManager.this);
            tasks.add(task);
            // 添加开始异步下载的请求
            executor.execute(task);
        }

    }

    /**
     * Duplicates are ignored, so an observer registered twice still gets one callback per event.
     */
    public void addListener(DownloadObserver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Observers are notified while the task is still in the list; it is removed afterwards, and
     * the same order holds in onFailed.
     */
    @Override
    public void onComplete(DownloadTask task) {
        notifyComplete(task);
        tasks.remove(task);

    }

    public int getTaskCount() {
        return tasks.size();
    }

    public void removeListener(DownloadObserver listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onFailed(DownloadTask task) {
        notifyFailed(task);
        tasks.remove(task);
    }

    @Override
    public void onStarted(DownloadTask task) {
        notifyStarted(task);
    }

    @Override
    public void onProgress(DownloadTask task) {
        notifyProgress(task);
    }

}
