/*
 * Callbacks that FileResponse makes at the start, progress, completion and error of a transfer.
 */
package unnamed;

public interface ResponseListener {

	public void onStart(FileResponse response);
	
	public void onProgress(FileResponse response);
	
	public void onComplete(FileResponse response);
	
	public void onError(FileResponse response);
}
