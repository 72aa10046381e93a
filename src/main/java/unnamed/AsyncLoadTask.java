package unnamed;

import android.os.AsyncTask;

/** 后台加载任务, 结果在UI线程交付 */
public abstract class AsyncLoadTask<P, Q, R> extends AsyncTask<P, Q, R> {
}
