/*
 * Shows the progress of one outgoing batch of files. onCreate sorts every item of MediaManager's
 * media list into one list per media type 0 to 4 and records each path's size. It also registers
 * the activity with ResponseListenerManager, so transfer callbacks arrive until onDestroy. The
 * callbacks keep only responses whose remote address equals packetId, store sent bytes and sizes
 * by path in two maps, and hand UI work to runnables posted with runOnUiThread. updateAdapterData
 * finds a path in its type list and fades out its tile or row when it is on screen; otherwise the
 * queued files are dropped from the lists at once. After the transfer starts, four staggered,
 * repeating ValueAnimators move the radar icons and a Timer fires every 100 ms; onPause stops both
 * and onResume restarts them.
 */
package cn.mimerix.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m15.mimerix.AppConstants;
import cn.m15.mimerix.R;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.FileUtils;
import cn.m15.mimerix.utils.ThumbnailHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import unnamed.CurveUtil;
import unnamed.FileResponse;
import unnamed.ImageLoader;
import unnamed.JsonArray;
import unnamed.JsonObject;
import unnamed.MediaManager;
import unnamed.ResponseListenerManager;
import unnamed.ResponseObserver;

public class TransferActivity extends BaseActivityNoActionBar implements View.OnClickListener, ResponseObserver {

    /**
     * Half the radar frame's width, set by startRadarAnimation; getPointAt uses it as the
     * horizontal half-span of the arc and passes it to CurveUtil.calculateY.
     */
    private float originX = 0.0F;
    /**
     * 15% of the radar frame's height, passed with originX to CurveUtil.calculateY for the arc's
     * vertical offset.
     */
    private float arcHeight = 0.0F;
    /**
     * Point the icons start from: half the frame width and 60% of its height, both set in
     * startRadarAnimation and read by getPointAt.
     */
    float centerX = 0.0F;
    float centerY = 0.0F;
    /**
     * Far point: half an icon past the frame's right edge, at 75% of the frame height.
     */
    private float endX = 0.0F;
    private float endY = 0.0F;
    /**
     * Stacked flying icons; in the shown position maths only radarIcon1 supplies the width and
     * height used for centering.
     */
    ImageView radarIcon1;
    ImageView radarIcon2;
    ImageView radarIcon3;
    ImageView radarIcon4;
    LinearLayout animationContainer;
    FrameLayout contentFrame;
    ImageLoader spinner;
    TextView progressText;
    /**
     * Media types that have at least one file, in the order first met in onCreate; the animate
     * methods use a type's index here as its group position in the list view.
     */
    ArrayList groupTypes;
    /**
     * Files of each media type; the animate methods search these by path and removeSelectedFiles
     * drops finished files from them.
     */
    ArrayList typeZeroFiles;
    ArrayList typeOneFiles;
    ArrayList typeTwoFiles;
    ArrayList typeThreeFiles;
    ArrayList typeFourFiles;
    /**
     * File path to bytes sent, written by every callback for this packet.
     */
    HashMap progressByPath;
    /**
     * File path to total size: seeded in onCreate, then overwritten with the file length on
     * completion or with the sent bytes on error.
     */
    HashMap sizeByPath;
    /**
     * Files whose path has been handled by an animate method and that are queued for removal from
     * the type lists.
     */
    private ArrayList selectedFiles;
    /**
     * Runs TransferProgressTimerTask every 100 ms on the timer's own thread; null while stopped.
     */
    private Timer refreshTimer;
    private ExpandableListView fileListView;
    private TextView cancelButton;
    ValueAnimator animatorOne;
    ValueAnimator animatorTwo;
    ValueAnimator animatorThree;
    ValueAnimator animatorFour;
    TransferListAdapter adapter;
    /**
     * Set by the first onStart callback for this packet; onResume restarts the radar and timer
     * only when it is true.
     */
    boolean transferStarted;
    /**
     * Read from the intent once in onCreate and compared with each response's remote address.
     */
    private String packetId;

    // Position of a flying icon for the given animation fraction: it follows an arc in the first half, then waits near the center
    PointF getPointAt(float fraction) {
        PointF point = new PointF();
        float left;
        float halfWidth;
        // Halves are integer divisions before the float cast, so an icon 61 px wide is offset by
        // 30. From fraction 0.5 on, the icon no longer follows the arc: it jumps from near the
        // right edge back to the center, shifted 5 px and then, from 0.75, 10 px.
        if(fraction >= 0.75F) {
            left = this.centerX;
            halfWidth = (float)(this.radarIcon1.getWidth() / 2);
            float top = this.centerY;
            float halfHeight = (float)(this.radarIcon1.getHeight() / 2);
            point.set(left - halfWidth + 10.0F, top - halfHeight + 10.0F);
        } else if((double)fraction >= 0.5D) {
            left = this.centerX;
            halfWidth = (float)(this.radarIcon1.getWidth() / 2);
            float top = this.centerY;
            float halfHeight = (float)(this.radarIcon1.getHeight() / 2);
            point.set(left - halfWidth + 5.0F, top - halfHeight + 5.0F);
        } else {
            // offsetX runs from -originX at fraction 0 toward 0 at 0.5, so x moves from the center
            // to the right edge. Example: frame width 600 and icon width 60 give originX = centerX
            // = 300; fraction 0.25 gives offsetX = -150 and x = 300 - 150 + 300 - 30 = 420.
            float offsetX = 2.0F * fraction * this.originX - this.originX;
            float offsetY = CurveUtil.calculateY(this.originX, this.arcHeight, offsetX);
            float x = this.centerX + offsetX + this.originX - (float)(this.radarIcon1.getWidth() / 2);
            float y = this.centerY + offsetY - (float)(this.radarIcon1.getHeight() / 2);
            point.set(x, y);
        }

        return point;
    }
    /**
     * The type comes from FileUtils.getMediaTypeOfFile(path), not from the type stored in the file
     * entry; a type outside 0 to 4 does nothing.
     */
    void updateAdapterData(String path) {
        switch(FileUtils.getMediaTypeOfFile(path)) {
            case 0:
                this.animateTypeZero(path);
                break;
            case 1:
                this.animateTypeOne(path);
                break;
            case 2:
                this.animateTypeTwo(path);
                break;
            case 3:
                this.animateTypeThree(path);
                break;
            case 4:
                this.animateTypeFour(path);
        }

    }

    /**
     * Does nothing when no timer exists. startRefreshTimer calls it first, so a restart never
     * leaves two timers created by that method.
     */
    final void stopRefreshTimer() {
        if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }

    }
    // Files of this type are shown four to a row
    private void animateTypeZero(String path) {
        for(int index = 0; index < this.typeZeroFiles.size(); ++index) {
            TransferFile file = (TransferFile)this.typeZeroFiles.get(index);
            if(file != null && file.path != null && file.path.equals(path)) {
                this.selectedFiles.add(file);
                // Four files share one child row, so list index 6 lies in child row 1, column 2.
                // The break below means only the first entry with an equal path is handled.
                int childPosition = index / 4;
                // groupTypes holds Integers, so indexOf(0) autoboxes and matches the Integer 0
                // added in onCreate.
                long packedPosition = ExpandableListView.getPackedPositionForChild(this.groupTypes.indexOf(0), childPosition);
                if(packedPosition != -1L) {
                    int flatPosition = this.fileListView.getFlatListPosition(packedPosition);
                    // Subtracting the first visible position turns the flat position into an index
                    // among the views now on screen; getChildAt returns null when the row is
                    // scrolled off.
                    LinearLayout row = (LinearLayout)this.fileListView.getChildAt(flatPosition - this.fileListView.getFirstVisiblePosition());
                    if(row != null) {
                        View item = row.getChildAt(index % 4);
                        // The file is not removed from the lists here; only the fade starts, with
                        // the AnimationEndListener attached by createFadeAnimation.
                        Animation animation = this.createFadeAnimation();
                        item.startAnimation(animation);
                    } else {
                        // With nothing on screen to animate, the queued files are dropped at once
                        // and the list is redrawn.
                        this.removeSelectedFiles();
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.removeSelectedFiles();
                    this.adapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }
    final void startRefreshTimer() {
        this.stopRefreshTimer();
        this.refreshTimer = new Timer();
        this.refreshTimer.schedule(new TransferProgressTimerTask(this), 100L, 100L);
    }
    // Files of this type are shown two to a row
    private void animateTypeOne(String path) {
        for(int index = 0; index < this.typeOneFiles.size(); ++index) {
            TransferFile file = (TransferFile)this.typeOneFiles.get(index);
            if(file != null && file.path != null && file.path.equals(path)) {
                this.selectedFiles.add(file);
                // Two files per row, so list index 5 gives child row 2, column 1.
                int childPosition = index / 2;
                long packedPosition = ExpandableListView.getPackedPositionForChild(this.groupTypes.indexOf(1), childPosition);
                if(packedPosition != -1L) {
                    int flatPosition = this.fileListView.getFlatListPosition(packedPosition);
                    LinearLayout row = (LinearLayout)this.fileListView.getChildAt(flatPosition - this.fileListView.getFirstVisiblePosition());
                    if(row != null) {
                        View item = row.getChildAt(index % 2);
                        Animation animation = this.createFadeAnimation();
                        item.startAnimation(animation);
                    } else {
                        this.removeSelectedFiles();
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.removeSelectedFiles();
                    this.adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
    /**
     * The icons and the radar frame must already be laid out, since every position comes from
     * their current widths and heights, which read 0 before layout.
     */
    final void startRadarAnimation() {
        // Clears any earlier set first, so repeated calls never leave two animators driving the
        // same icon.
        this.cancelRadarAnimators();
        FrameLayout frame = (FrameLayout)this.findViewById(R.id.transfer_radar);
        this.originX = (float)(frame.getWidth() / 2);
        this.arcHeight = (float)frame.getHeight() * 0.15F;
        this.centerX = (float)(frame.getWidth() / 2);
        this.centerY = (float)frame.getHeight() * 0.6F;
        this.endX = (float)(frame.getWidth() + this.radarIcon1.getWidth() / 2);
        this.endY = (float)frame.getHeight() * 0.75F;
        float startX = this.centerX - (float)(this.radarIcon1.getWidth() / 2);
        float startY = this.centerY - (float)(this.radarIcon1.getHeight() / 2);
        float exitX = (float)frame.getWidth();
        float exitY = this.endY - (float)(this.radarIcon1.getHeight() / 2);
        // Start and end points step by 5 px so the stacked icons stay visibly offset; start1 is
        // the centered point and start4 lies 15 px right and down.
        PointF start1 = new PointF(startX, startY);
        PointF start2 = new PointF(startX + 5.0F, startY + 5.0F);
        PointF start3 = new PointF(startX + 10.0F, startY + 10.0F);
        PointF start4 = new PointF(startX + 15.0F, startY + 15.0F);
        PointF end1 = new PointF(exitX, exitY);
        PointF end2 = new PointF(exitX + 5.0F, exitY + 5.0F);
        PointF end3 = new PointF(exitX + 10.0F, exitY + 10.0F);
        PointF end4 = new PointF(exitX + 15.0F, exitY + 15.0F);
        // radarIcon1 gets the largest offset and radarIcon4 none, the reverse of the order the
        // animators below start in.
        this.radarIcon1.setX(start4.x);
        this.radarIcon1.setY(start4.y);
        this.radarIcon2.setX(start3.x);
        this.radarIcon2.setY(start3.y);
        this.radarIcon3.setX(start2.x);
        this.radarIcon3.setY(start2.y);
        this.radarIcon4.setX(start1.x);
        this.radarIcon4.setY(start1.y);
        // The four animators share a 2000 ms linear cycle and start 1500, 1000, 500 and 0 ms late,
        // so the icons set off in turn, 500 ms apart.
        this.animatorFour = ValueAnimator.ofObject(new ArcEvaluator4(this), new Object[]{start1, end1});
        this.animatorFour.setDuration(2000L);
        this.animatorFour.setStartDelay(1500L);
        // Each cycle starts again from its start point until stopRadarRepeat or
        // cancelRadarAnimators.
        this.animatorFour.setRepeatMode(ValueAnimator.RESTART);
        this.animatorFour.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorFour.addUpdateListener(new RadarIcon4MoveListener(this));
        this.animatorFour.addListener(new RadarIcon4CycleListener(this));
        this.animatorFour.setInterpolator(new LinearInterpolator());
        this.animatorFour.start();
        this.animatorThree = ValueAnimator.ofObject(new ArcEvaluator3(this), new Object[]{start2, end2});
        this.animatorThree.setDuration(2000L);
        this.animatorThree.setStartDelay(1000L);
        this.animatorThree.setRepeatMode(ValueAnimator.RESTART);
        this.animatorThree.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorThree.addUpdateListener(new RadarIcon3MoveListener(this));
        this.animatorThree.addListener(new RadarIcon3CycleListener(this));
        this.animatorThree.setInterpolator(new LinearInterpolator());
        this.animatorThree.start();
        this.animatorTwo = ValueAnimator.ofObject(new ArcEvaluator2(this), new Object[]{start3, end3});
        this.animatorTwo.setDuration(2000L);
        this.animatorTwo.setStartDelay(500L);
        this.animatorTwo.setRepeatMode(ValueAnimator.RESTART);
        this.animatorTwo.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorTwo.addUpdateListener(new RadarIcon2MoveListener(this));
        this.animatorTwo.addListener(new RadarIcon2CycleListener(this));
        this.animatorTwo.setInterpolator(new LinearInterpolator());
        this.animatorTwo.start();
        // animatorOne starts at once and carries its own update and lifecycle listeners, unlike
        // the per-icon listener classes of the other three.
        this.animatorOne = ValueAnimator.ofObject(new ArcEvaluator1(this), new Object[]{start4, end4});
        this.animatorOne.setDuration(2000L);
        this.animatorOne.setStartDelay(0L);
        this.animatorOne.setRepeatMode(ValueAnimator.RESTART);
        this.animatorOne.setRepeatCount(ValueAnimator.INFINITE);
        this.animatorOne.addUpdateListener(new CirclePositionUpdater(this));
        this.animatorOne.addListener(new GuideAnimatorListener(this));
        this.animatorOne.setInterpolator(new LinearInterpolator());
        this.animatorOne.start();
    }
    // Files of this type are shown four to a row
    private void animateTypeThree(String path) {
        for(int index = 0; index < this.typeThreeFiles.size(); ++index) {
            TransferFile file = (TransferFile)this.typeThreeFiles.get(index);
            if(file != null && file.path != null && file.path.equals(path)) {
                this.selectedFiles.add(file);
                int childPosition = index / 4;
                long packedPosition = ExpandableListView.getPackedPositionForChild(this.groupTypes.indexOf(3), childPosition);
                if(packedPosition != -1L) {
                    int flatPosition = this.fileListView.getFlatListPosition(packedPosition);
                    LinearLayout row = (LinearLayout)this.fileListView.getChildAt(flatPosition - this.fileListView.getFirstVisiblePosition());
                    if(row != null) {
                        View item = row.getChildAt(index % 4);
                        Animation animation = this.createFadeAnimation();
                        item.startAnimation(animation);
                    } else {
                        this.removeSelectedFiles();
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.removeSelectedFiles();
                    this.adapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }
    private void cancelRadarAnimators() {
        if(this.animatorOne != null) {
            // cancel runs before the listeners are removed, so they still get the cancel and end
            // callbacks; nulling the field makes stopRadarRepeat and later calls skip this
            // animator.
            this.animatorOne.cancel();
            this.animatorOne.removeAllUpdateListeners();
            this.animatorOne.removeAllListeners();
            this.animatorOne = null;
        }

        if(this.animatorTwo != null) {
            this.animatorTwo.cancel();
            this.animatorTwo.removeAllUpdateListeners();
            this.animatorTwo.removeAllListeners();
            this.animatorTwo = null;
        }

        if(this.animatorThree != null) {
            this.animatorThree.cancel();
            this.animatorThree.removeAllUpdateListeners();
            this.animatorThree.removeAllListeners();
            this.animatorThree = null;
        }

        if(this.animatorFour != null) {
            this.animatorFour.cancel();
            this.animatorFour.removeAllUpdateListeners();
            this.animatorFour.removeAllListeners();
            this.animatorFour = null;
        }

    }
    /**
     * One file per child row, so the list index itself is the child position and the whole row is
     * faded.
     */
    private void animateTypeTwo(String path) {
        for(int index = 0; index < this.typeTwoFiles.size(); ++index) {
            TransferFile file = (TransferFile)this.typeTwoFiles.get(index);
            if(file != null && file.path != null && file.path.equals(path)) {
                this.selectedFiles.add(file);
                long packedPosition = ExpandableListView.getPackedPositionForChild(this.groupTypes.indexOf(2), index);
                if(packedPosition != -1L) {
                    int flatPosition = this.fileListView.getFlatListPosition(packedPosition);
                    View row = this.fileListView.getChildAt(flatPosition - this.fileListView.getFirstVisiblePosition());
                    if(row != null) {
                        Animation animation = this.createFadeAnimation();
                        row.startAnimation(animation);
                    } else {
                        this.removeSelectedFiles();
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.removeSelectedFiles();
                    this.adapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }
    /**
     * Sets the repeat count to 0 instead of cancelling, so no further cycle begins; animators
     * already nulled are skipped.
     */
    final void stopRadarRepeat() {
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
    private void animateTypeFour(String path) {
        for(int index = 0; index < this.typeFourFiles.size(); ++index) {
            TransferFile file = (TransferFile)this.typeFourFiles.get(index);
            if(file != null && file.path != null && file.path.equals(path)) {
                this.selectedFiles.add(file);
                long packedPosition = ExpandableListView.getPackedPositionForChild(this.groupTypes.indexOf(4), index);
                if(packedPosition != -1L) {
                    int flatPosition = this.fileListView.getFlatListPosition(packedPosition);
                    View row = this.fileListView.getChildAt(flatPosition - this.fileListView.getFirstVisiblePosition());
                    if(row != null) {
                        Animation animation = this.createFadeAnimation();
                        row.startAnimation(animation);
                    } else {
                        this.removeSelectedFiles();
                        this.adapter.notifyDataSetChanged();
                    }
                } else {
                    this.removeSelectedFiles();
                    this.adapter.notifyDataSetChanged();
                }
                break;
            }
        }

    }
    final void removeSelectedFiles() {
        // Holds the lock on selectedFiles while reading it. Each queued file is removed from all
        // five lists: onCreate puts a file in only one of them, and remove on the others changes
        // nothing. ArrayList.remove(Object) matches with equals and drops only the first match.
        synchronized(this.selectedFiles) {
            for(int index = 0; index < this.selectedFiles.size(); ++index) {
                TransferFile file = (TransferFile)this.selectedFiles.get(index);
                this.typeTwoFiles.remove(file);
                this.typeZeroFiles.remove(file);
                this.typeOneFiles.remove(file);
                this.typeFourFiles.remove(file);
                this.typeThreeFiles.remove(file);
            }

        }
    }
    /**
     * Loads a fresh Animation on each call, each with its own AnimationEndListener bound to this
     * activity.
     */
    private Animation createFadeAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animation.setAnimationListener(new AnimationEndListener(this));
        return animation;
    }
    /**
     * Each bringToFront puts that view on top, so the last icon named ends topmost: here icon1
     * over 2 over 3 over 4. The other three variants rotate this order and put icon2, icon3 or
     * icon4 on top.
     */
    final void bringIconsFrontOrder1() {
        this.radarIcon4.bringToFront();
        this.radarIcon3.bringToFront();
        this.radarIcon2.bringToFront();
        this.radarIcon1.bringToFront();
        // Older platforms do not redraw after bringToFront by themselves
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.animationContainer.requestLayout();
            this.animationContainer.invalidate();
        }

    }
    final void bringIconsFrontOrder2() {
        this.radarIcon1.bringToFront();
        this.radarIcon4.bringToFront();
        this.radarIcon3.bringToFront();
        this.radarIcon2.bringToFront();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.animationContainer.requestLayout();
            this.animationContainer.invalidate();
        }

    }
    final void bringIconsFrontOrder3() {
        this.radarIcon2.bringToFront();
        this.radarIcon1.bringToFront();
        this.radarIcon4.bringToFront();
        this.radarIcon3.bringToFront();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.animationContainer.requestLayout();
            this.animationContainer.invalidate();
        }

    }
    final void bringIconsFrontOrder4() {
        this.radarIcon3.bringToFront();
        this.radarIcon2.bringToFront();
        this.radarIcon1.bringToFront();
        this.radarIcon4.bringToFront();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.animationContainer.requestLayout();
            this.animationContainer.invalidate();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer;
    }

    /**
     * No super call and no state change: a new intent leaves packetId and the file lists as
     * onCreate read them.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart(FileResponse response) {
        // Responses for other remote addresses are ignored; the maps are written on whatever
        // thread calls back.
        if(response.getRemoteAddr().equals(this.packetId)) {
            // The flag makes RefreshRunnable post only once in this activity's life.
            if(!this.transferStarted) {
                this.transferStarted = true;
                this.runOnUiThread(new RefreshRunnable(this));
            }

            this.progressByPath.put(response.getFilePath(), response.getSentBytes());
        }

    }

    @Override
    public void onProgress(FileResponse response) {
        if(response.getRemoteAddr().equals(this.packetId)) {
            this.progressByPath.put(response.getFilePath(), response.getSentBytes());
        }

    }

    @Override
    public void onComplete(FileResponse response) {
        if(response.getRemoteAddr().equals(this.packetId)) {
            // On completion the size map takes the reported file length, and the removal for this
            // path is posted to the main thread.
            this.sizeByPath.put(response.getFilePath(), response.getFileLength());
            this.progressByPath.put(response.getFilePath(), response.getSentBytes());
            String filePath = response.getFilePath();
            this.runOnUiThread(new TransferItemRemoveRunnable(this, filePath));
        }

    }

    @Override
    public void onError(FileResponse response) {
        if(response.getRemoteAddr().equals(this.packetId)) {
            // On error the sent bytes are stored as both size and progress, so the two maps agree
            // for this path.
            this.sizeByPath.put(response.getFilePath(), response.getSentBytes());
            this.progressByPath.put(response.getFilePath(), response.getSentBytes());
            String filePath = response.getFilePath();
            this.runOnUiThread(new TransferItemUpdateRunnable(this, filePath));
        }

    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is wired to this listener; it ends the activity.
        if(view == this.cancelButton) {
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent packetId is null; the callbacks then compare with equals(null)
        // and never match.
        this.packetId = this.getIntent().getStringExtra(AppConstants.EXTRA_PACKET_ID);
        this.groupTypes = new ArrayList();
        this.typeZeroFiles = new ArrayList();
        this.typeOneFiles = new ArrayList();
        this.typeTwoFiles = new ArrayList();
        this.typeThreeFiles = new ArrayList();
        this.typeFourFiles = new ArrayList();
        this.selectedFiles = new ArrayList();
        this.progressByPath = new HashMap();
        this.sizeByPath = new HashMap();
        // Registered before the views are found, so callbacks can come early; in the shown code
        // they only write the maps and post runnables.
        ResponseListenerManager.getInstance().addListener(this);
        this.adapter = new TransferListAdapter(this, this);
        // 105 dp converted to pixels and rounded: density 1.5 gives 157.5 + 0.5 = 158 px, and
        // density 2 gives 210.5, cut to 210.
        float density = this.getResources().getDisplayMetrics().density;
        int width = (int)(105.0F * density + 0.5F);
        int height = (int)(density * 105.0F + 0.5F);
        this.spinner = ThumbnailHelper.newSizedImageLoader(this, width, height);
        this.spinner.setLoadingImage(R.drawable.thumbnail_loading);
        // Sort the files of every sent group into one list per media type
        if(MediaManager.getInstance().mediaList != null) {
            for(int groupIndex = 0; groupIndex < MediaManager.getInstance().mediaList.size(); ++groupIndex) {
                JsonArray items = MediaManager.getInstance().mediaList.getJsonObject(groupIndex).getJsonArray("items");

                for(int itemIndex = 0; itemIndex < items.size(); ++itemIndex) {
                    JsonObject item = items.getJsonObject(itemIndex);
                    // The size is kept twice, as text in the entry and as a Long in sizeByPath; a
                    // path seen again overwrites the earlier size.
                    long size = item.getLong("size");
                    TransferFile file = new TransferFile();
                    file.path = item.getString("path");
                    file.type = item.getInt("type");
                    file.duration = item.getString("duration");
                    file.size = String.valueOf(size);
                    file.name = item.getString("name");
                    file.packageName = item.getString("package_name");
                    file.packetId = item.getString("packet_id");
                    this.sizeByPath.put(file.path, Long.valueOf(size));
                    // Types outside 0 to 4 are neither listed nor given a group.
                    switch(file.type) {
                        case 0:
                            this.typeZeroFiles.add(file);
                            // The contains check keeps each type once in groupTypes, in first-seen
                            // order.
                            if(!this.groupTypes.contains(Integer.valueOf(0))) {
                                this.groupTypes.add(Integer.valueOf(0));
                            }
                            break;
                        case 1:
                            this.typeOneFiles.add(file);
                            if(!this.groupTypes.contains(Integer.valueOf(1))) {
                                this.groupTypes.add(Integer.valueOf(1));
                            }
                            break;
                        case 2:
                            this.typeTwoFiles.add(file);
                            if(!this.groupTypes.contains(Integer.valueOf(2))) {
                                this.groupTypes.add(Integer.valueOf(2));
                            }
                            break;
                        case 3:
                            this.typeThreeFiles.add(file);
                            if(!this.groupTypes.contains(Integer.valueOf(3))) {
                                this.groupTypes.add(Integer.valueOf(3));
                            }
                            break;
                        case 4:
                            this.typeFourFiles.add(file);
                            if(!this.groupTypes.contains(Integer.valueOf(4))) {
                                this.groupTypes.add(Integer.valueOf(4));
                            }
                    }
                }
            }
        }

        this.fileListView = (ExpandableListView)this.findViewById(R.id.transfer_list);
        this.fileListView.setAdapter(this.adapter);
        this.progressText = (TextView)this.findViewById(R.id.transfer_percent);
        // The label starts at zero before any callback arrives.
        this.progressText.setText("0%");
        this.animationContainer = (LinearLayout)this.findViewById(R.id.transfer_animation);
        this.contentFrame = (FrameLayout)this.findViewById(R.id.transfer_content);
        this.cancelButton = (TextView)this.findViewById(R.id.transfer_cancel);
        this.cancelButton.setOnClickListener(this);
        this.radarIcon1 = (ImageView)this.findViewById(R.id.radar_icon_one);
        this.radarIcon2 = (ImageView)this.findViewById(R.id.radar_icon_two);
        this.radarIcon3 = (ImageView)this.findViewById(R.id.radar_icon_three);
        this.radarIcon4 = (ImageView)this.findViewById(R.id.radar_icon_four);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.cancelRadarAnimators();
        // Pairs with addListener in onCreate, so callbacks keep arriving while the activity is
        // paused and stop only here.
        ResponseListenerManager.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.spinner.setPauseWork(false);
        this.spinner.setExitTasksEarly(true);
        // The animators and the timer stop while paused; onResume restarts them only once the
        // transfer has started.
        this.cancelRadarAnimators();
        // Same effect as stopRefreshTimer.
        if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        this.spinner.setExitTasksEarly(false);
        // Every group the adapter reports is expanded each time the activity resumes.
        int count = this.adapter.getGroupCount();

        for(int groupIndex = 0; groupIndex < count; ++groupIndex) {
            this.fileListView.expandGroup(groupIndex);
        }

        // If the first onStart callback has already arrived, the radar and the timer start again
        // here; otherwise nothing animates yet.
        if(this.transferStarted) {
            this.startRadarAnimation();
            this.startRefreshTimer();
        }

    }

}
