/*
 * Receives files from the sender at serverHost and shows their progress. onCreate sets up the
 * per-type lists, the size maps and the expandable list, registers with DownloadManager, stamps a
 * time-based sessionId and starts a VerifyCodeThread. Download callbacks ignore any task whose
 * packetId differs from sessionId. For the rest they record bytes per file url, and on completion
 * they file the task under its type and refresh the list. The first matching start launches a 100
 * ms ProgressTimerTask timer. onPause tears down the timer and the four dot animators, and
 * onResume rebuilds them only after a transfer has begun.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.ThumbnailHelper;
import unnamed.DownloadObserver;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.ImageLoader;

public class ReceiveActivity extends BaseActivityNoActionBar implements View.OnClickListener, DownloadObserver {

    private ImageView downloadButton;
    private ValueAnimator animatorOne;
    private ValueAnimator animatorTwo;
    private ValueAnimator animatorThree;
    private ValueAnimator animatorFour;
    private Timer updateTimer;
    /**
     * Set on the first matching onStarted call. onResume reads it to decide whether the timer and
     * the radar animation should be rebuilt.
     */
    boolean timerStarted;
    private ExpandableListView transferList;
    private FileGroupAdapter listAdapter;
    /**
     * These six coordinates stay 0 until startRadarAnimation fills them from the radar layout's
     * size.
     */
    float centerX = 0.0F;
    float topY = 0.0F;
    float leftX = 0.0F;
    float bottomY = 0.0F;
    float targetX = 0.0F;
    float midY = 0.0F;
    TextView backButton;
    ImageView connectIcon;
    String verifyCode;
    ImageLoader imageLoader;
    String serverHost;
    /**
     * Holds each type code from 0 to 4 at most once, in the order its first completed file
     * arrived.
     */
    ArrayList<Integer> groupTypes;
    ArrayList<TransferFile> imageFiles;
    ArrayList<TransferFile> videoFiles;
    ArrayList<TransferFile> musicFiles;
    ArrayList<TransferFile> appFiles;
    ArrayList<TransferFile> otherFiles;
    /**
     * Raw maps keyed by file url, filled with byte counts from DownloadTask; transferredSizes
     * holds downloaded bytes and totalSizes holds the expected size.
     */
    HashMap transferredSizes;
    HashMap totalSizes;
    /**
     * Decimal string of the time in milliseconds when onCreate ran. A callback changes this screen
     * only when its task's packetId equals it exactly.
     */
    String sessionId;
    TextView percentText;
    String senderName;
    TextView tipText;
    ImageView dotOne;
    ImageView dotTwo;
    ImageView dotThree;
    ImageView dotFour;

    /**
     * This and the next two starters each build a new helper bound to this activity and call start
     * on it, so every call starts a fresh one.
     */
    private void connectToServer() {
        VerifyCodeThread verifyCodeThread = new VerifyCodeThread(this);
        verifyCodeThread.start();
    }

    final void startFriendInfoThread() {
        FriendInfoThread friendInfoThread = new FriendInfoThread(this);
        friendInfoThread.start();
    }

    final void startTransferThread() {
        FileListFetcher fileListFetcher = new FileListFetcher(this);
        fileListFetcher.start();
    }

    /**
     * Does nothing when no timer exists, so it can be called repeatedly.
     */
    final void stopUpdateTimer() {
        if(this.updateTimer != null) {
            this.updateTimer.cancel();
            this.updateTimer = null;
        }

    }

    /**
     * Stopping first keeps at most one timer alive. A new Timer is built because a cancelled one
     * cannot schedule again. The task first runs after 100 ms, then every 100 ms.
     */
    private void startUpdateTimer() {
        this.stopUpdateTimer();
        this.updateTimer = new Timer();
        this.updateTimer.schedule(new ProgressTimerTask(this), 100L, 100L);
    }

    /**
     * Cancels any running animators first, then recomputes the geometry from current view sizes,
     * so a layout that has not been measured yet gives all-zero positions.
     */
    final void startRadarAnimation() {
        this.cancelAnimators();
        FrameLayout layout =(FrameLayout) this.findViewById(R.id.radar);
        this.centerX = (float)(layout.getWidth() / 2);
        this.topY = (float)layout.getHeight() * 0.15F;
        this.leftX = (float)(0 - this.dotOne.getWidth() / 2);
        this.bottomY = (float)layout.getHeight() * 0.75F;
        this.targetX = (float)(layout.getWidth() / 2);
        this.midY = (float)layout.getHeight() * 0.6F;
        // Example: a 400x300 radar and a 20x20 dot give leftX -10, startX -30, startY 215, endX
        // 190, endY 170. The int division runs before the cast, so an odd width of 401 still gives
        // 200.
        float startX = this.leftX - (float)this.dotOne.getWidth();
        float startY = (float)layout.getHeight() * 0.75F - (float)(this.dotOne.getHeight() / 2);
        float endX = (float)(layout.getWidth() / 2 - this.dotOne.getWidth() / 2);
        float endY = this.midY - (float)(this.dotOne.getHeight() / 2);
        PointF startPointOne = new PointF( startX, startY);
        // Each later dot starts and ends 5 px further left and 5 px lower than the one before, so
        // the four dots trail each other in a diagonal line.
        PointF startPointTwo = new PointF( startX - 5.0F, startY + 5.0F);
        PointF startPointThree = new PointF( startX - 10.0F, startY + 10.0F);
        PointF startPointFour = new PointF( startX - 15.0F, startY + 15.0F);
        PointF endPointOne = new PointF( endX, endY);
        PointF endPointTwo = new PointF( endX - 5.0F, endY + 5.0F);
        PointF endPointThree = new PointF( endX - 10.0F, endY + 10.0F);
        PointF endPointFour = new PointF( endX - 15.0F, endY + 15.0F);
        // Each dot gets its own evaluator and listener pair. It runs a linear 2500 ms pass that
        // restarts forever until it is cancelled or stopAnimators ends the repeats.
        this.animatorOne = ValueAnimator.ofObject(new FirstIconPathEvaluator(this), startPointOne, endPointOne);
        this.animatorOne.setDuration(2500L);
        this.animatorOne.setRepeatMode(ValueAnimator.RESTART);
        this.animatorOne.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorOne.addUpdateListener(new FirstIconMoveListener(this));
        this.animatorOne.setInterpolator(new LinearInterpolator());
        this.animatorOne.start();
        this.animatorTwo = ValueAnimator.ofObject(new SecondIconPathEvaluator(this), startPointTwo, endPointTwo);
        this.animatorTwo.setDuration(2500L);
        this.animatorTwo.setRepeatMode(ValueAnimator.RESTART);
        this.animatorTwo.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorTwo.addUpdateListener(new SecondIconMoveListener(this));
        this.animatorTwo.setInterpolator(new LinearInterpolator());
        this.animatorTwo.start();
        this.animatorThree = ValueAnimator.ofObject(new ThirdIconPathEvaluator(this), startPointThree, endPointThree);
        this.animatorThree.setDuration(2500L);
        this.animatorThree.setRepeatMode(ValueAnimator.RESTART);
        this.animatorThree.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorThree.addUpdateListener(new ThirdIconMoveListener(this));
        this.animatorThree.setInterpolator(new LinearInterpolator());
        this.animatorThree.start();
        this.animatorFour = ValueAnimator.ofObject(new FourthIconPathEvaluator(this), startPointFour, endPointFour);
        this.animatorFour.setDuration(2500L);
        this.animatorFour.setRepeatMode(ValueAnimator.RESTART);
        this.animatorFour.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorFour.addUpdateListener(new FourthIconMoveListener(this));
        this.animatorFour.setInterpolator(new LinearInterpolator());
        this.animatorFour.start();
    }

    /**
     * Cancels the animators and drops them, so a later startRadarAnimation or stopAnimators call
     * never acts on stale instances.
     */
    private void cancelAnimators() {
        if(this.animatorOne != null) {
            this.animatorOne.cancel();
            this.animatorOne = null;
        }

        if(this.animatorTwo != null) {
            this.animatorTwo.cancel();
            this.animatorTwo = null;
        }

        if(this.animatorThree != null) {
            this.animatorThree.cancel();
            this.animatorThree = null;
        }

        if(this.animatorFour != null) {
            this.animatorFour.cancel();
            this.animatorFour = null;
        }

    }

    /**
     * Instead of cancelling, this sets the repeat count to 0 so each animator ends after its
     * current pass. The fields keep their references.
     */
    final void stopAnimators() {
        if(this.animatorOne != null) {
            this.animatorOne.setRepeatCount(0);
        }

        if(this.animatorTwo != null) {
            this.animatorTwo.setRepeatCount(0);
        }

        if(this.animatorThree != null) {
            this.animatorThree.setRepeatCount(0);
        }

        if(this.animatorFour != null) {
            this.animatorFour.setRepeatCount(0);
        }

    }

    /**
     * After the data changes, every group is expanded again, so groups that were just added also
     * appear open.
     */
    final void refreshList() {
        this.listAdapter.notifyDataSetChanged();
        int groupCount = this.listAdapter.getGroupCount();

        for(int group = 0; group < groupCount; ++group) {
            this.transferList.expandGroup(group);
        }

    }

    /**
     * Hands serverHost on under the "download" extra; it may be null if the launching intent
     * lacked "server_host".
     */
    private void openDownloadActivity() {
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra("download", this.serverHost);
        this.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receive;
    }

    @Override
    public void onStarted(DownloadTask task) {
        // This filter recurs in every callback: the task, file, url and packetId must be non-null
        // and belong to this session. Only the first matching start flips timerStarted and
        // launches the timer.
        if(task != null && task.file != null && task.file.url != null && task.file.packetId != null && this.sessionId != null && task.file.packetId.equals(this.sessionId)) {
            this.totalSizes.put(task.file.url, task.totalSize);
            this.transferredSizes.put(task.file.url, task.downloadedBytes);
            if(!this.timerStarted) {
                this.timerStarted = true;
                this.startUpdateTimer();
            }
        }

    }

    @Override
    public void onProgress(DownloadTask task) {
        // Only the two maps change here, so nothing is redrawn from this callback.
        if(task != null && task.file != null && task.file.url != null && task.file.packetId != null && this.sessionId != null && task.file.packetId.equals(this.sessionId)) {
            this.totalSizes.put(task.file.url, task.totalSize);
            this.transferredSizes.put(task.file.url, task.downloadedBytes);
        }

    }


    /**
     * A null task is also passed to the UI thread before any filtering is done.
     */
    @Override
    public void onComplete(DownloadTask task) {
        // Tasks report from their own threads, but the lists behind transferList may change on the
        // UI thread only, so the call is made again there.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            this.runOnUiThread(new TaskCompleteRunnable(this, task));
            return;
        }
        if(task != null && task.file != null && task.file.url != null && task.file.packetId != null && this.sessionId != null && task.file.packetId.equals(this.sessionId)) {
            this.totalSizes.put(task.file.url, task.totalSize);
            this.transferredSizes.put(task.file.url, task.downloadedBytes);
            // Types 0 to 4 each go to their own list. groupTypes keeps each type once, in
            // order of first arrival. Any other type still records sizes and refreshes the list
            // but files the task nowhere.
            switch(task.file.type) {
                case 0:
                    this.imageFiles.add(task.file);
                    if(!this.groupTypes.contains(Integer.valueOf(0))) {
                        this.groupTypes.add(Integer.valueOf(0));
                    }
                    break;
                case 1:
                    this.videoFiles.add(task.file);
                    if(!this.groupTypes.contains(Integer.valueOf(1))) {
                        this.groupTypes.add(Integer.valueOf(1));
                    }
                    break;
                case 2:
                    this.musicFiles.add(task.file);
                    if(!this.groupTypes.contains(Integer.valueOf(2))) {
                        this.groupTypes.add(Integer.valueOf(2));
                    }
                    break;
                case 3:
                    this.appFiles.add(task.file);
                    if(!this.groupTypes.contains(Integer.valueOf(3))) {
                        this.groupTypes.add(Integer.valueOf(3));
                    }
                    break;
                case 4:
                    this.otherFiles.add(task.file);
                    if(!this.groupTypes.contains(Integer.valueOf(4))) {
                        this.groupTypes.add(Integer.valueOf(4));
                    }
            }

            // This runs on the UI thread, so runOnUiThread refreshes the list at once.
            this.runOnUiThread(new ReceiveInitRunnable(this));
        }
    }

    /**
     * The total is overwritten with the bytes actually received. A file that failed at 40 of 100
     * bytes then shows 40 in both maps, so its totals match.
     */
    @Override
    public void onFailed(DownloadTask task) {
        if(task != null && task.file != null && task.file.url != null && task.file.packetId != null && this.sessionId != null && task.file.packetId.equals(this.sessionId)) {
            this.totalSizes.put(task.file.url, task.downloadedBytes);
            this.transferredSizes.put(task.file.url, task.downloadedBytes);
        }
    }

    /**
     * Views are matched by identity against the two stored references. Clicks from any other view
     * are ignored.
     */
    @Override
    public void onClick(View view) {
        if(view == this.backButton) {
            this.finish();
        } else if(view == this.downloadButton) {
            this.openDownloadActivity();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Collections and the adapter are created before the listener is registered, because
        // callbacks write into them as soon as registration happens.
        super.onCreate(savedInstanceState);
        this.groupTypes = new ArrayList();
        this.imageFiles = new ArrayList();
        this.videoFiles = new ArrayList();
        this.musicFiles = new ArrayList();
        this.appFiles = new ArrayList();
        this.otherFiles = new ArrayList();
        this.transferredSizes = new HashMap();
        this.totalSizes = new HashMap();
        this.listAdapter = new FileGroupAdapter(this, this);
        DownloadManager.getInstance().addListener(this);
        float density = this.getResources().getDisplayMetrics().density;
        // Converts 105 dp to pixels, rounding to nearest. A density of 2.0 gives 210 px and 1.5
        // gives 158 px, used for both width and height.
        this.imageLoader = ThumbnailHelper.newSizedImageLoader(this, (int)(105.0F * density + 0.5F), (int)(density * 105.0F + 0.5F));
        this.imageLoader.setLoadingImage(R.drawable.thumbnail_background_normal);
        this.transferList = (ExpandableListView)this.findViewById(R.id.transfer_list);
        this.transferList.setAdapter(this.listAdapter);
        this.percentText = (TextView)this.findViewById(R.id.receive_percent);
        this.percentText.setText("0%");

        this.tipText = (TextView)this.findViewById(R.id.tip_text);
        this.connectIcon = (ImageView)this.findViewById(R.id.connect_icon);
        this.backButton = (TextView)this.findViewById(R.id.back_button);
        this.backButton.setOnClickListener(this);
        this.downloadButton = (ImageView)this.findViewById(R.id.downloading_button);
        this.downloadButton.setOnClickListener(this);
        this.dotOne = (ImageView)this.findViewById(R.id.dot_one);
        this.dotTwo = (ImageView)this.findViewById(R.id.dot_two);
        this.dotThree = (ImageView)this.findViewById(R.id.dot_three);
        this.dotFour = (ImageView)this.findViewById(R.id.dot_four);
        // A new id on every creation means tasks from an earlier instance of this screen never
        // match it.
        this.sessionId = String.valueOf(System.currentTimeMillis());
        this.serverHost = this.getIntent().getStringExtra("server_host");
        this.connectToServer();
    }

    /**
     * Unregistering stops DownloadManager from calling back into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(this);
    }

    /**
     * timerStarted stays true here, so onResume can rebuild what is torn down now. The image
     * loader is told to stop waiting on paused work and to exit its tasks early.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.cancelAnimators();
        if(this.updateTimer != null) {
            this.updateTimer.cancel();
            this.updateTimer = null;
        }

        this.imageLoader.setPauseWork(false);
        this.imageLoader.setExitTasksEarly(true);
    }

    /**
     * Early exit is turned back off first. The timer and animation restart only when a transfer
     * has already begun, and the animation measures the layout again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.imageLoader.setExitTasksEarly(false);
        if(this.timerStarted) {
            this.startUpdateTimer();
            this.startRadarAnimation();
        }

    }
}
