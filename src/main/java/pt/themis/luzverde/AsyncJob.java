package pt.themis.luzverde;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs preExecute on the calling thread, doInBackground on a new worker thread, and postExecute on
 * the main thread.
 */
public abstract class AsyncJob {
    /**
     * Feedback method before Async Task execute
     */
    protected void preExecute(){};
    /**
     * Perform Async task
     */
    protected void doInBackground(){};
    /**
     * Feedback method after Async Task execute
     */
    protected void postExecute(){};

    protected Handler m_handler;

    /**
     * Each call creates its own single-thread executor, so separate jobs can run concurrently.
     */
    public void run(){
        preExecute();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        m_handler = new Handler(Looper.getMainLooper());
        executor.execute(()->{
            // Gives the worker thread a Looper so background code can create Handlers.
            Looper.prepare();
            doInBackground();
            m_handler.post(()->postExecute());
        });
        // The job already queued still runs; the worker thread then ends.
        executor.shutdown();
    }
}
