/*
 * Holds a shared thread pool of one to four threads with an unbounded queue, plus the callback
 * type BlockingReadTask uses to deliver a read result.
 */
package app.cloud;

import com.google.firebase.database.DataSnapshot;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {

    public static ExecutorHolder instance;

    public ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static ExecutorHolder getInstance() {

        // Each call after the first lets the previous pool's idle core thread time out and
        // installs a new pool.
        if (instance == null) { instance = new ExecutorHolder(); }
        else                  { instance.executor.allowCoreThreadTimeOut(true); instance.executor = new ThreadPoolExecutor(1, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()); }

        return instance;
    }

    public abstract static class ResultCallback {
        public abstract void onResult(Object args, DataSnapshot dataSnapshot);
    }
}
