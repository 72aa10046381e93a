/*
 * Loads the buckets for a BucketListFragment on a background thread. The progress bar replaces the
 * grid before the load and the grid comes back after it.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

class BucketLoadTask extends AsyncTask<Void, Void, Void> {
	final BucketListFragment owner;
	BucketLoadTask(final BucketListFragment owner){
		this.owner = owner;
	}
	/**
	 * Runs on the worker thread; the query must come first because loadBuckets reads owner.cursor.
	 */
	protected Void loadInBackground(Void... params) {
		owner.cursor = owner.queryVideoCursor();
		owner.loadBuckets();
		return null;
	}
	protected void onPostLoad(Void result) {
		super.onPostExecute(result);
		owner.progressBar.setVisibility(View.GONE);
		owner.gridView.setVisibility(View.VISIBLE);
		// Fills and refreshes the list on the UI thread after the background step built the buckets.
		owner.adapter.addAll(owner.bucketItems);
		owner.adapter.notifyDataSetChanged();
	}
	@Override
	protected Void doInBackground(Void... params) {
		return loadInBackground(params);
	}
	@Override
	protected void onPostExecute(Void result) {
		onPostLoad(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.progressBar.setVisibility(View.VISIBLE);
		owner.gridView.setVisibility(View.GONE);
	}
}
