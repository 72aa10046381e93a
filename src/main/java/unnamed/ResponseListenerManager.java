/*
 * Lazily created singleton that FileDownloadHandler hands to every FileResponse as its
 * ResponseListener. It forwards each callback in turn to all registered ResponseObserver objects,
 * in the order they were added.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 把FileResponse的通知分发给所有ResponseObserver 要求接口ResponseListener
 */
public class ResponseListenerManager implements ResponseListener {
	//single instance
	private static ResponseListenerManager instance;
	//通过add方法添加ResponseObserver 
	private ArrayList listeners = new ArrayList();
	
	//forbid construct outside
	private ResponseListenerManager(){}
	//get single instance
	public static ResponseListenerManager getInstance(){
		if(instance == null){
			instance = new ResponseListenerManager();
		}
		return instance;
	}
	
	private void dispatchStart(FileResponse response){
		// Null entries are skipped. The list is iterated directly, so an observer that adds or
		// removes itself during a callback makes the for-each throw
		// ConcurrentModificationException.
		for(final ResponseObserver listener : (ArrayList<ResponseObserver>)this.listeners){
			if(listener != null){
				listener.onStart(response);
			}
		}
	}
	
	private void dispatchProgress(FileResponse response){
		for(final ResponseObserver listener : (ArrayList<ResponseObserver>)this.listeners){
			if(listener != null){
				listener.onProgress(response);
			}
		}
	}
	
	private void dispatchComplete(FileResponse response){
		for(final ResponseObserver listener : (ArrayList<ResponseObserver>)this.listeners){
			if(listener != null){
				listener.onComplete(response);
			}
		}
	}
	
	private void dispatchError(FileResponse response){
		for(final ResponseObserver listener : (ArrayList<ResponseObserver>)this.listeners){
			if(listener != null){
				listener.onError(response);
			}
		}
	}

	@Override
	public void onStart(FileResponse response) {
    	this.dispatchStart(response);		
	}

	@Override
	public void onProgress(FileResponse response) {
		this.dispatchProgress(response);		
	}

	@Override
	public void onComplete(FileResponse response) {
    	this.dispatchComplete(response);
	}

	@Override
	public void onError(FileResponse response) {
		this.dispatchError(response);
	}
	
	public void addListener(ResponseObserver listener){
		// contains uses equals, so the same observer is never registered twice, and removeListener
		// needs the same object or an equal one.
		if(!this.listeners.contains(listener)){
			this.listeners.add(listener);
		}
	}

	public void removeListener(ResponseObserver listener){
		if(this.listeners.contains(listener)){
			this.listeners.remove(listener);
		}
	}
	
}
