/*
 * Base class for the selection tabs, keeping selection state in statics that all of them share.
 * The application-wide selectedFiles map is keyed by absolute path. fileGroups is a SparseArray
 * from transfer type to an IntPair whose second field counts the selected files of that type.
 * addFile, addTransferFile and removeFile keep the map and the counts in step and drop a type's
 * entry when its count reaches zero. sendFiles turns the selection into JSON for
 * TransferGuideActivity, records it through ConversationDao, then clears it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.widget.Toast;

import cn.m15.mimerix.MyApplication;
import cn.m15.mimerix.R;
import cn.m15.mimerix.database.ConversationDao;
import cn.m15.mimerix.entry.IntPair;
import cn.m15.mimerix.entry.TransferFile;
import cn.m15.mimerix.utils.TransferFileJson;
import cn.mimerix.ui.activity.SelectActivity;
import cn.mimerix.ui.activity.TransferGuideActivity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class BaseTransferFragment extends Fragment
{
    public static HashMap imageBucketSizes =new HashMap();
    public static int appCount;
    public static int audioCount;
    public static int videoBucketSize;
    public static int previousFileCount;
    public static int imageStackDepth;
    public static int videoStackDepth;
    /**
     * Maps a type to an IntPair (first = type, second = count); a type with no selected files has
     * no entry.
     */
    public static SparseArray fileGroups = new SparseArray();
    public static HashSet fullImageBuckets = new HashSet();
    public static HashMap selectedImageCounts = new HashMap();
    public static HashSet fullVideoBuckets = new HashSet();
    public static HashMap selectedVideoCounts = new HashMap();
    public static HashMap videoBucketSizes = new HashMap();
    /**
     * Transfer type that this tab assigns to the files it selects; subclasses set it.
     */
    protected int transferType;

    /**
     * Clears the map and the counts together so they stay consistent.
     */
    public static void clearSelection()
    {
        MyApplication.instance.selectedFiles.clear();
        fileGroups.clear();
    }

    /**
     * Removes a file by path, decrements its type's count and deletes the group when the count
     * reaches zero. Returns the removed file, or null when the path was not selected, in which
     * case no count changes. Example: with two type 3 files, one removal leaves second at 1 and
     * the next deletes key 3.
     */
    public static TransferFile removeFile(String paramString)
    {
        TransferFile localTransferFile = (TransferFile)MyApplication.instance.selectedFiles.remove(paramString);
        if (localTransferFile != null)
        {
            IntPair localFileCountForType2 =  (IntPair)fileGroups.get(localTransferFile.type);
            localFileCountForType2.second--;
            if (localFileCountForType2.second == 0)
            {
                fileGroups.delete(localTransferFile.type);
                return localTransferFile;
            }
        }
        return localTransferFile;
    }

    public static void addFile(int paramInt, File paramFile)
    {
        if ((paramFile != null) && (paramFile.exists()))
        {
            TransferFile localTransferFile = new TransferFile();
            localTransferFile.name = paramFile.getName();
            localTransferFile.path = paramFile.getAbsolutePath();
            localTransferFile.size = String.valueOf(paramFile.length());
            localTransferFile.type = paramInt;
            if (paramInt != 3)
            {
                localTransferFile.packageName = null;
            }
            // With 1000 files already selected the call does nothing.
            if (MyApplication.instance.selectedFiles.size() < 1000)
            {
                // A path already selected is taken out first, so its type count rises only once.
                removeFile(localTransferFile.path);
                MyApplication.instance.selectedFiles.put(localTransferFile.path, localTransferFile);
                IntPair localFileCountForType2 = (IntPair)fileGroups.get(paramInt);
               if (localFileCountForType2 == null)
               {
                   localFileCountForType2 = new IntPair();
                   localFileCountForType2.first = paramInt;
                   localFileCountForType2.second = 1;
               }
                else
               {
                   localFileCountForType2.second++;
               }
                fileGroups.put(paramInt, localFileCountForType2);
            }
        }
    }

    /**
     * Returns -1, not 0, when the type has no selections, so callers must not use the result as a
     * plain count.
     */
    public static int countForType(int paramInt)
    {
        IntPair localFileCountForType = (IntPair)fileGroups.get(paramInt);
        if (localFileCountForType == null)
            return -1;
        return localFileCountForType.second;
    }

    /**
     * With nothing selected it shows a toast and returns. Otherwise the selection values go into
     * the intent as grouped JSON and to ConversationDao. The activity is then started, and the
     * selection is cleared only after both have received the collection.
     */
    public static void sendFiles(Activity paramActivity)
    {
        if(MyApplication.instance.selectedFiles != null && MyApplication.instance.selectedFiles.size() > 0){

        }else{
            Toast.makeText(paramActivity,R.string.no_selection,Toast.LENGTH_SHORT).show();
            return;
        }

        Collection localCollection = MyApplication.instance.selectedFiles.values();
        Intent localIntent = new Intent(paramActivity, TransferGuideActivity.class);
        localIntent.putExtra("transfer_files", TransferFileJson.toGroupedJson(paramActivity, localCollection));
        ConversationDao.applyTransferBatch(paramActivity, true, localCollection, null);
        paramActivity.startActivity(localIntent);
        clearSelection();
    }

    public static boolean isSelected(String paramString)
    {
        return MyApplication.instance.selectedFiles.containsKey(paramString);
    }

    /**
     * Hook for tabs that support select-all; the base class does nothing, and AppSelectFragment
     * overrides it.
     */
    public void startSelectAll()
    {
    }

    /**
     * Only a SelectActivity host is told to refresh; any other host is left untouched.
     */
    public void updateActivityState()
    {
        FragmentActivity localActivity = getActivity();
        if ((localActivity instanceof SelectActivity))
        {
            ((SelectActivity)localActivity).updateSelectionUi();
            return;
        }

    }

    /**
     * Goes through removeFile for every selected file of the given type, so the type counts drop
     * as well.
     */
    public void removeFilesOfType(int type){
        Iterator iterator = MyApplication.instance.selectedFiles.values().iterator();

        do {
            if(!iterator.hasNext()){
                return;
            }else{
                TransferFile transferfile = (TransferFile)iterator.next();
                if(transferfile.type == type){
                    removeFile(transferfile.path);
                }
            }
        }while(true);
    }
}
