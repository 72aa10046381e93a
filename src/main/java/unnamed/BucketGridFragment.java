package unnamed;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.mimerix.ui.activity.BaseActivity;
import cn.mimerix.ui.activity.SelectActivity;
import cn.m15.mimerix.utils.ThumbnailHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment to show buckets in a grid.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class BucketGridFragment extends BaseTransferFragment
        implements AdapterView.OnItemClickListener {

    // BUCKET_ID is aliased to _id. The order (bucket id, display name, data) matches the column
    // indices read in BucketQueryHandler.
    private static final String[] projection = new String[]{
            Images.ImageColumns.BUCKET_ID + " AS _id",
            Images.ImageColumns.BUCKET_DISPLAY_NAME, Images.ImageColumns.DATA};

    // bucket list
    BucketAdapter adapter;
    GridView gridView;
    ProgressBar progressBar;
    ImageLoader imageLoader;
    private BucketQueryHandler queryHandler;
    ArrayList items = new ArrayList();

    /**
     * Constructor for a BucketGridFragment. This creates a new fragment that queries for a local
     * album.
     */
    public BucketGridFragment() {
        super();
        // transferType is also the query token. BucketQueryHandler ignores results whose token
        // differs, and onDestroy() cancels token 0.
        transferType = 0;
    }

    /**
     * Load folders in specific directory
     */
    final void loadFolders() {
        FolderLoadTask task = new FolderLoadTask(this);
        task.execute(new Void[0]);
    }

    /**
     * 求指定相册ID下的图片个数
     *
     * @param id 图片所在文件夹ID
     */
    int countImagesInBucket(String id) {

        // Stays -1 when there is no cursor or no row, so callers can tell a failed query from an
        // empty bucket (0).
        int count = -1;
        // count images of bucket
        String selection = MediaStore.Images.Media.SIZE + " > 0" + " and " + Media.BUCKET_ID
                + " = ?";
        // Counts rows with SIZE > 0 in this bucket. The sort order has no effect on a single count
        // row.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{

                        "Count("
                        + MediaStore.Images.Media._ID
                        + ")"

                }, selection, new String[]{id}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Get the number of Files under the directory
     *
     * @param dirPath The path of directory
     * @return The number of Files under the dir
     */
    int countFilesInDirectory(String dirPath) {
        File folder = new File(dirPath);
        File[] files = folder.listFiles();
        // Starts from all entries and subtracts each one whose media category is not 0. E.g. 5
        // entries with 2 such leave 3.
        int count = files.length;
        if (count > 0) {
            for (File file : files) {
                if (cn.m15.mimerix.utils.FileUtils.getMediaCategory(cn.m15.mimerix.utils.FileUtils.getMimeType(file.getName())) != 0) {
                    count--;
                }
            }
        }
        return count;
    }

    /**
     * 异步查询所有图片文件夹
     */
    public void queryBuckets() {
        progressBar.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
        // The selection closes the WHERE parenthesis and opens GROUP BY so one row returns per
        // bucket. This depends on the provider wrapping the selection in parentheses. Rows are
        // sorted by display name.
        queryHandler.startQuery(transferType, null, Images.Media.EXTERNAL_CONTENT_URI,
                BucketGridFragment.projection, Media.SIZE + "!= 0 AND " +
                        Media.DATA + " IS NOT NULL ) GROUP BY (bucket_id",
                null, Media.BUCKET_DISPLAY_NAME);
    }

    /**
     * 创建文件夹列表适配器并加载数据
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bucket_grid, container, false);
        float density = getResources().getDisplayMetrics().density;
        // 140 dp converted to pixels and rounded; e.g. density 2.0 gives 280.5, truncated to 280.
        int size = (int) (140.0F * density + 0.5f);
        imageLoader = ThumbnailHelper
                .newSizedImageLoader(getActivity(), size, size);
        imageLoader.setLoadingImage(R.drawable.blank);
        adapter = new BucketAdapter(this, this.getActivity());
        gridView = (GridView) view.findViewById(R.id.root);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        adapter.notifyDataSetChanged();
        progressBar = (ProgressBar) view.findViewById(R.id.loading_indicator);
        queryHandler = new BucketQueryHandler(this, this.getActivity()
                .getContentResolver());
        // Must follow queryHandler creation, since the query is issued through it.
        queryBuckets();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the back-stack depth saved under "stack" by onSaveInstanceState.
        if (savedInstanceState != null) {
            BaseTransferFragment.imageStackDepth = savedInstanceState.getInt("stack");
            getChildFragmentManager().popBackStack();
            SelectActivity.currentFragment = this;
        }
    }

    /**
     * Store the current picId and stack state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Depth and bucket id are saved only when at least one folder fragment was pushed.
        if (BaseTransferFragment.imageStackDepth != 0) {
            outState.putInt("stack",
                    BaseTransferFragment.imageStackDepth); // manually put it into bundle
            outState.putString("bucketId",
                    BaseActivity.shareUrl); // current picId
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.setExitTasksEarly(false);
        // With nothing selected, all selection state is reset.
        if (MyApplication.instance.selectedFiles.isEmpty()) {
            clearSelection();
            BaseTransferFragment.fullImageBuckets.clear();
            BaseTransferFragment.selectedImageCounts
                    .clear();
        }
        // refresh the list when fragment resumes
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        imageLoader.setPauseWork(false);
        imageLoader.setExitTasksEarly(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending bucket query before the list and selection are cleared.
        queryHandler.cancelOperation(0);
        adapter.clear(); // clear bucket list
        fullImageBuckets.clear(); // clear selection list
    }

    /**
     * 如果图片数量有变化则更新ipIndex
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // show photo list, cache photo list temporarily
        BucketItem item = (BucketItem) items.get(position);
        int latestCount;
        // Items with a "miwo" id come from directory scanning, so their count comes from the
        // directory containing item.path.
        if (item.id.startsWith("miwo")) { // image folder
            String filePath = item.path;
            latestCount = countFilesInDirectory(filePath.substring(0,
                    filePath.lastIndexOf(File.separator)));
        } else {
            latestCount = countImagesInBucket(item.id);
        }
        // A count of 0 leaves imageBucketSizes unchanged. Any other value, including -1 from a failed
        // query, replaces the stored count when it differs.
        if (latestCount != 0) {
            if (((Integer) imageBucketSizes.get(item.id))
                    .intValue() != latestCount) { // number of photos has changed
                imageBucketSizes.put(item.id, latestCount);
            }
        }
        // update selectAllItem state
        SelectActivity.selectAllItem.setVisible(true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // shareUrl holds the open bucket id; onSaveInstanceState saves it.
        BaseActivity.shareUrl = item.id;
        ImageFolderFragment imageFolder = new ImageFolderFragment(BaseActivity.shareUrl);
        SelectActivity.currentFragment = imageFolder;
        // Directory items also pass the cover file path under "path".
        if (item.id.startsWith("miwo")) {
            Bundle bundle = new Bundle();
            bundle.putString("path", item.path);
            imageFolder.setArguments(bundle);
        }
        transaction.add(R.id.photo_area, imageFolder)
                .addToBackStack(null).commit();
        // Depth grows by one per pushed folder fragment; onSaveInstanceState saves it.
        ++BaseTransferFragment.imageStackDepth; // stack increase
    }
}
