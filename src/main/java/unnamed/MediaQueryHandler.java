/*
 * Gets the results of MediaGridFragment's MediaStore query, hands the cursor to its adapter,
 * stores the row count in videoBucketSize for the checkbox updates, and shows the grid.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;

@SuppressLint("HandlerLeak")
public class MediaQueryHandler extends AsyncQueryHandler {
	final MediaGridFragment owner;

	public MediaQueryHandler(final MediaGridFragment owner, ContentResolver cr) {
		super(cr);
		this.owner = owner;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// Ignores other tokens and null results, so the progress bar stays up then.
		if (token == owner.transferType && cursor != null) {
			owner.adapter.changeCursor(cursor);
			BaseTransferFragment.videoBucketSize = cursor.getCount();

			owner.progressBar.setVisibility(View.GONE);
			owner.gridView.setVisibility(View.VISIBLE);
		}
	}
}
