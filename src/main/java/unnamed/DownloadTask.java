/*
 * Downloads one TransferFile over HTTP into the download directory on external storage and reports
 * start, progress, completion or failure to its TaskListener. The target is the storage root plus
 * AppConstants.DOWNLOAD_DIR plus the file's name, and it is rejected if it resolves outside that
 * directory. A file already present with the server's reported length counts as done without
 * reading the body. Otherwise the body is streamed to disk. Only when the written length matches
 * the reported size is the transfer recorded through the content resolver, and for .apk files the
 * package installer is then opened.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.database.ConversationDao;
import cn.m15.mimerix.entry.TransferFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask implements Runnable {
    private Context context;

    private TaskListener listener;

    /**
     * 下载任务的状态，未开始10001，进行中10002，完成10003，失败10004
     */
    public int state;

    /**
     * 下载的文件
     */
    public TransferFile file;

    /**
     * 文件的保存路径
     */
    public String savePath;
    
    /**
     * 下载开始位置
     */
    public long startOffset;

    /**
     * 已下载文件大小
     */
    public long downloadedBytes;

    /**
     * 下载总文件大小
     */
    public long totalSize;

    /**
     * Starts in state 10001 with all counters at zero; only run moves the state on.
     */
    public DownloadTask(Context context, TransferFile tf, String savePath,
            TaskListener listener) {
        this.context = context;
        this.listener = listener;
        this.file = tf;
        this.savePath = savePath;
        state = 10001;
        totalSize = 0;
        startOffset = 0;
        downloadedBytes = 0;
    }

    @Override
    public void run() {
        // 设置线程的优先级为后台优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpClient httpClient = null;
        try {

            // When file.type is 3, ".apk" is appended unless the name already ends with it. For
            // example, a name of "game" becomes DOWNLOAD_DIR + "game.apk".
            String filename = AppConstants.DOWNLOAD_DIR
                    + this.file.name;
            // 应用名已带.apk后缀时不再添加
            filename = this.file.type == 3 && !filename.endsWith(".apk") ? filename + ".apk" : filename;

            File sdcard_path = Environment.getExternalStorageDirectory();
            File downloadfile = new File(sdcard_path, filename);
            // Runs before any network request, so a name that climbs out of the download
            // directory, such as one containing "../", fails without connecting.
            if (!isInsideDownloadDir(sdcard_path, downloadfile)) {
                fail();
                return;
            }
            HttpGet request = new HttpGet(this.file.url);
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(request);

            HttpEntity entity = response.getEntity();
            // 获取下载文件大小
            this.totalSize = response.getEntity().getContentLength();

            // 通知下载开始
            reportStart();

            // Reuses an existing file of the same length. This path calls complete but adds no
            // database record and opens no installer.
            if (downloadfile.exists()
                    && downloadfile.length() == this.totalSize) {
                httpClient.getConnectionManager().shutdown();
                // 文件已经存在，直接完成下载
                complete(downloadfile);
            } else {
                if (HttpStatus.SC_OK == response.getStatusLine()
                        .getStatusCode()) {
                    InputStream in = entity.getContent();
                    // The body is written only while external storage is mounted; otherwise
                    // nothing is written and the length check below decides the outcome.
                    boolean ex = Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED);
                    if (ex) {
                        FileOutputStream fo = null;
                        try {
                            // 写到文件
                            fo = new FileOutputStream(
                                    downloadfile);
                            // Uses a 2 KB buffer and reports progress after every read, so a 1 MB
                            // file gives at least 512 progress callbacks.
                            byte buffer[] = new byte[1024 * 2];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                fo.write(buffer, 0, len);
                                this.downloadedBytes += len;
                                // 报告进度
                                reportProgress();
                            }
                            fo.flush();
                            fo.close();

                            // Asks the media scanner to index the new file so it appears to other
                            // apps.
                            MediaScannerConnection.scanFile(
                                    this.context,
                                    new String[] { downloadfile
                                            .getAbsolutePath() }, null, null);
                        } catch (IOException ee) {
                            ee.printStackTrace();
                        } finally {
                            // 读写出错时也关闭文件
                            if (fo != null) {
                                fo.close();
                            }
                        }
                    }
                    in.close();
                    if (downloadfile.exists()
                            && downloadfile.length() == this.totalSize) {
                        // complete runs before the database insert and the installer, so observers
                        // hear of completion first. An exception from either later step still
                        // reaches the outer catch, which calls fail.
                        complete(downloadfile);
                        ArrayList<ContentProviderOperation> ops=new ArrayList<ContentProviderOperation>();
                        ops.add(
                            ConversationDao
                                .buildReceiveInsertOperation(this.savePath, this.file, System.currentTimeMillis())
                         );

                        MyApplication.instance.getContentResolver()
                            .applyBatch("cn.m15.provider.Transfer",ops);
                        //添加数据库成功之后就打开apk;
                        if(downloadfile.getName().endsWith(".apk")){
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is
                            // not an Activity.
                            Intent intent=new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(downloadfile),"application/vnd.android.package-archive");
                            context.startActivity(intent);
                        }
                    } else {
                        fail();
                    }
                } else {
                    // 返回码不是200，下载失败
                    fail();
                }
            }

        } catch (Exception e) {
            // Any exception, including one from the path check or the HTTP call, ends in fail.
            e.printStackTrace();
            fail();
        } finally {
            // 每次下载结束都关闭连接
            if (httpClient != null) {
                // Runs on every exit path, including the early return after the path check, when
                // httpClient is still null and nothing is shut down.
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * Suppose root is "/s" and the download directory is "dl". The prefix becomes "/s/dl/", so
     * "/s/dl/../x" (canonical "/s/x") fails. The trailing separator stops "/s/dl2/a" from
     * matching, and the directory itself, "/s/dl", also fails.
     */
    private static boolean isInsideDownloadDir(File root, File target)
            throws IOException {
        String base = new File(root, AppConstants.DOWNLOAD_DIR).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }

    /**
     * 下载失败
     */
    private void fail() {
        // Sets the terminal failure state 10004 before notifying, so listeners read the final
        // state.
        this.state = 10004;
        if (null != this.listener) {
            listener.onFailed(this);
        }
    }

    /**
     * 下载成功
     * 
     * @param downloadfile
     */
    private void complete(File downloadfile) {
        // Records the real path and on-disk size, written as a string. downloadedBytes is set to
        // totalSize so progress reads as full even when the file was reused.
        this.file.path = downloadfile.getAbsolutePath();
        this.file.size = String.valueOf(downloadfile.length());
        this.state = 10003;
        this.downloadedBytes = this.totalSize;
        if (null != listener) {
            listener.onComplete(this);
        }
    }

    /**
     * 下载中
     */
    private void reportProgress() {
        // Called after each chunk, so the state stays 10002 and listeners re-read downloadedBytes
        // each time.
        this.state = 10002;
        if (null != listener) {
            listener.onProgress(this);
        }
    }

    /**
     * 下载开始
     */
    private void reportStart() {
        this.state = 10002;
        if (null != listener) {
            listener.onStarted(this);
        }
    }

}
