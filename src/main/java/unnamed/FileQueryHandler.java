/*
 * Receives the asynchronous image query for ImageFolderFragment and shows it: hides the progress
 * bar, gives the cursor to the adapter, which closes the one it held before, and reveals the grid.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

@SuppressLint("HandlerLeak")
class FileQueryHandler extends AsyncQueryHandler {

    final ImageFolderFragment owner;

    public FileQueryHandler(final ImageFolderFragment owner, ContentResolver cr) {
        super(cr);
        this.owner = owner;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        owner.progressBar.setVisibility(View.GONE);
        owner.adapter.changeCursor(cursor);
        owner.adapter.notifyDataSetChanged();
        owner.gridView.setVisibility(View.VISIBLE);
    }
}
