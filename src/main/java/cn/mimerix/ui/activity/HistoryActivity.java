/*
 * Lists the transfer history that queryFiles requests from ConversationColumns.CONTENT_URI through
 * HistoryQueryHandler and that HistoryCursorAdapter shows; both helpers are built with this
 * activity. Selection lives in two maps: the app-wide MyApplication.instance.selectedFiles and
 * this screen's selectedFiles, keyed by file path. updateBottomBar derives the bar's visibility
 * and count from both maps. Sending or clearing from the bar empties both maps and
 * BaseTransferFragment.fileGroups and then re-runs the query, while the delete menu item acts only
 * on this screen's map. List scrolling and the activity lifecycle pause and resume the thumbnail
 * loader.
 */
package cn.mimerix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.database.ConversationColumns;
import cn.m15.mimerix.database.ConversationDao;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.ThumbnailHelper;
import cn.m15.mimerix.utils.TransferFileJson;

import java.util.Collection;
import java.util.HashMap;

import unnamed.BaseTransferFragment;
import unnamed.ImageLoader;

/**
 * Transfer history list. A bottom bar shows while the app-wide selection or this screen's
 * selectedFiles holds any file, and list scrolling governs when thumbnails load.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener,
        View.OnLayoutChangeListener, AbsListView.OnScrollListener {
    /**
     * Built in onCreate for thumbnails about a quarter of the screen width wide. onPause, onResume
     * and onScrollStateChanged switch its pausing on and off.
     */
    private ImageLoader imageLoader;

    private HistoryQueryHandler queryHandler;
    private View bottomBar;
    private ImageView transferButton;
    private ImageView clearButton;
    String selfName;
    private TextView countText;
    /**
     * Raw map from TransferFile.path to the TransferFile. It is created in onCreate, so every
     * method that reads it relies on onCreate having run.
     */
    private HashMap selectedFiles;

    HistoryCursorAdapter adapter;

    /**
     * True while the list is touch-scrolling or flinging, and false once it is idle.
     */
    boolean scrolling;
    View tipView;

    HashMap<String, Integer> packetPositions;
    /**
     * Set when a slide-in starts and cleared by hideBottomBar, so the bar slides in once per
     * showing even though the show and layout callbacks repeat.
     */
    private boolean panelShown;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected int getTitleResId() {
        return R.string.tab_transfer_history;
    }

    /**
     * The first call only inflates the stub and wires the listeners. The bar has no height yet, so
     * the slide-in for that first showing is left to onLayoutChange. A ViewStub can be inflated
     * only once, which is why later calls take the else branch and reuse the kept views.
     */
    public void showBottomBar() {
        if (null == bottomBar) {
            ViewStub stub = (ViewStub) findViewById(R.id.conversation_bottom_bar_stub);
            bottomBar = stub.inflate();
            transferButton = (ImageView) bottomBar.findViewById(R.id.item_icon);
            transferButton.setOnClickListener(this);
            clearButton = (ImageView) bottomBar.findViewById(R.id.cleaner);
            clearButton.setOnClickListener(this);
            countText = (TextView) bottomBar.findViewById(R.id.count_text);
            countText.setOnClickListener(this);
            // onLayoutChange runs after the bar is measured, when getHeight gives the distance to
            // slide from.
            bottomBar.addOnLayoutChangeListener(this);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            transferButton.setClickable(true);
            clearButton.setClickable(true);
            countText.setClickable(true);
            if (!panelShown) {
                panelShown = true;
                bottomBar.clearAnimation();
                Interpolator inter = new DecelerateInterpolator(3);
                // Moves the bar up from one bar-height below its place. fillAfter holds the end
                // position once the 400 ms run finishes.
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, bottomBar.getHeight(),
                        Animation.ABSOLUTE, 0);
                animation.setDuration(400);
                animation.setInterpolator(inter);
                animation.setFillAfter(true);
                bottomBar.startAnimation(animation);
            }
        }
    }

    /**
     * Does nothing if the bar was never inflated or is already hidden, so repeated calls change
     * nothing. panelShown is cleared so the next show animates again.
     */
    public void hideBottomBar() {
        if (null != bottomBar && View.VISIBLE == bottomBar.getVisibility()) {
            bottomBar.setVisibility(View.GONE);
            transferButton.setClickable(false);
            clearButton.setClickable(false);
            countText.setClickable(false);
            panelShown = false;
            bottomBar.clearAnimation();
            Interpolator inter = new LinearInterpolator();
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    bottomBar.getHeight());
            animation.setDuration(100);
            animation.setInterpolator(inter);
            animation.setFillAfter(true);
            bottomBar.startAnimation(animation);
        }
    }

    /**
     * Only this screen's selection is dropped; the app-wide selection is kept.
     */
    public void onBackPressed() {
        selectedFiles.clear();
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the app-wide selection, this screen's selection and
            // BaseTransferFragment.fileGroups, then hides the bar and reloads the list.
            case R.id.cleaner:
                MyApplication.instance.selectedFiles.clear();
                selectedFiles.clear();
                BaseTransferFragment.fileGroups.clear();
                hideBottomBar();
                queryFiles();
                break;
            case R.id.item_icon:
                // Must run before the maps are cleared, because it reads the app-wide selection or
                // selectedFiles to build its intent.
                startTransferGuide(this);
                hideBottomBar();
                MyApplication.instance.selectedFiles.clear();
                selectedFiles.clear();
                BaseTransferFragment.fileGroups.clear();
                hideBottomBar();
                queryFiles();
                break;
            default:
                break;
        }

    }

    /**
     * Sends the app-wide selection when it is non-empty, otherwise selectedFiles; the two are never
     * combined. When both are empty, files stays null and is passed on as null.
     */
    private void startTransferGuide(Context context) {
        Collection files = null;
        if (MyApplication.instance.selectedFiles != null && MyApplication.instance.selectedFiles.size() > 0) {
            files = MyApplication.instance.selectedFiles.values();
        } else if (selectedFiles != null && selectedFiles.size() > 0) {
            if (files == null) {
                files = selectedFiles.values();
            } else {
                files.addAll(selectedFiles.values());
            }
        }

        Intent transferIntent = new Intent(context, TransferGuideActivity.class);
        transferIntent.putExtra("transfer_files",
                TransferFileJson.toGroupedJson(context, files));

        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }

        // Records the batch through ConversationDao before the guide opens. The delete menu item
        // calls the same method with false instead of true.
        ConversationDao.applyTransferBatch(context, true, files, null);

        context.startActivity(transferIntent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both maps must exist before updateBottomBar below, which reads selectedFiles.size().
        packetPositions = new HashMap<String, Integer>();
        selectedFiles = new HashMap();
        ListView listView = (ListView) findViewById(R.id.conversation_list);
        adapter = new HistoryCursorAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        queryHandler = new HistoryQueryHandler(this, getContentResolver());
        queryFiles();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Thumbnail size is a quarter of the screen width less 25 dp. For example, 1080 px wide at
        // density 3 makes 25 dp = 75 px, and (1080 - 75) / 4 = 251 px after integer division.
        imageLoader = ThumbnailHelper.newImageLoader((dm.widthPixels - (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, dm)) / 4);
        selfName = getApName();
        updateBottomBar();
    }

    /**
     * Categories 0 and 1 show the empty placeholder and hand thumbnail to imageLoader, and 2 and 4
     * show fixed drawables. Category 3 passes thumbnail with the package manager to
     * ThumbnailHelper.loadApkIcon, and any other value falls back to the file drawable. A null
     * view is ignored.
     */
    void loadThumbnail(String thumbnail, int category,
                               ImageView thumbnailView) {
        if (thumbnailView == null) {
            return;
        }

        switch (category) {
            case 0: {
                // The placeholder is set first so the view shows it until the loader supplies the
                // image.
                thumbnailView.setImageResource(R.drawable.empty);
                if (imageLoader != null) {
                    imageLoader.loadImage(thumbnail, thumbnailView);
                }
                break;
            }

            case 1: {
                thumbnailView.setImageResource(R.drawable.empty);
                if (imageLoader != null) {
                    imageLoader.loadImage(thumbnail, thumbnailView);
                }
                break;
            }
            case 2:
                thumbnailView.setImageResource(R.drawable.audio_default);
                break;

            case 3:
                thumbnailView.setBackgroundColor(Color.TRANSPARENT);
                thumbnailView.setImageDrawable(ThumbnailHelper.loadApkIcon(
                        getPackageManager(), thumbnail));
                break;

            case 4:
                thumbnailView.setImageResource(R.drawable.file_default);
                break;

            default:
                thumbnailView.setImageResource(R.drawable.file_default);
                break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs on every layout pass of the bar and makes it visible each time. panelShown limits the
     * 200 ms slide-in to the first pass after the bar is inflated or hidden.
     */
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        bottomBar.setVisibility(View.VISIBLE);
        if (!panelShown) {
            panelShown = true;
            bottomBar.clearAnimation();
            Interpolator inter = new DecelerateInterpolator();
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, bottomBar.getHeight(),
                    Animation.ABSOLUTE, 0);
            animation.setDuration(200);
            animation.setInterpolator(inter);
            animation.setFillAfter(true);
            bottomBar.startAnimation(animation);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Deletes only this screen's selected entries, reloads the list, then clears the map.
            // updateBottomBar still keeps the bar if the app-wide selection is non-empty. Every
            // item, handled or not, is passed on to the superclass.
            case R.id.action_delete:
                ConversationDao.applyTransferBatch(this, false,
                        selectedFiles.values(), null);
                queryFiles();
                selectedFiles.clear();
                updateBottomBar();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pending loads end early; onResume lets loading run again.
        imageLoader.setPauseWork(true);
        imageLoader.setExitTasksEarly(true);
        super.onPause();
    }

    @Override
    protected void onResume() {
        imageLoader.setExitTasksEarly(false);
        super.onResume();
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // scrollState 0 is SCROLL_STATE_IDLE and 2 is SCROLL_STATE_FLING. Thumbnail loading pauses
        // only during a fling and resumes on touch scrolling or idle.
        scrolling = scrollState != 0;
        if (2 == scrollState) {
            imageLoader.setPauseWork(true);
        } else {
            imageLoader.setPauseWork(false);
        }
    }

    /**
     * When either map holds a file, shows the bar with the sum of both map sizes, e.g. 3 app-wide
     * and 2 here gives 5; otherwise hides it. showBottomBar runs before setText because countText
     * is null until the stub is inflated.
     */
    public void updateBottomBar() {
        if ((MyApplication.instance.selectedFiles != null && MyApplication.instance.selectedFiles.size() > 0)
                || (selectedFiles != null && selectedFiles.size() > 0)) {
            showBottomBar();
            int count = MyApplication.instance.selectedFiles.size()
                    + selectedFiles.size();
            countText.setText(getString(R.string.transfer_type_count, count));
        } else {
            hideBottomBar();
        }
    }

    void removeSelectedFile(String path) {
        selectedFiles.remove(path);
    }

    /**
     * Requests every row of ConversationColumns.CONTENT_URI under token 0, with no projection,
     * selection or sort order. queryHandler receives the result.
     */
    private void queryFiles() {
        queryHandler.startQuery(0, null, ConversationColumns.CONTENT_URI, null,
                null, null, null);
    }

    void addSelectedFile(TransferFile fileInfo) {
        // New selections are refused once the app-wide selection holds 1000 or more; selectedFiles is not
        // counted. Entries are keyed by path, so selecting the same file twice keeps one entry.
        if (MyApplication.instance.selectedFiles.size() < 1000) {
            selectedFiles.put(fileInfo.path, fileInfo);
        }
    }

    /**
     * Checks only this screen's map, whose keys are file paths, so id must be a path. Files
     * selected only app-wide report false.
     */
    final boolean isSelected(String id) {
        return selectedFiles.containsKey(id);
    }

}
