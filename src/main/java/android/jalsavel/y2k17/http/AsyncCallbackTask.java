/*
 * Wraps Android's AsyncTask so its work comes from a Callback object. doInBackground runs
 * callback.run on the worker thread, and the pre-execute, progress and post-execute hooks forward
 * to onPreExecute2, onProgress and onResult on the UI thread. Each hook checks for a null
 * callback, so a task without one does nothing and yields null. SimpleCallback supplies empty
 * defaults so a caller overrides only the hooks it needs.
 */
package android.jalsavel.y2k17.http;

import android.os.AsyncTask;

public class AsyncCallbackTask<T, R> extends AsyncTask<T, Integer, R> {

    private Callback<T, R> callback;

    public AsyncCallbackTask() {
        super();
    }

    public AsyncCallbackTask(Callback<T, R> callback) {
        super();
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null)
            callback.onPreExecute2();
    }

    @Override
    protected void onPostExecute(R result) {
        super.onPostExecute(result);
        if (callback != null)
            callback.onResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded; reportProgress always publishes exactly one.
        if (callback != null)
            callback.onProgress(values[0]);
    }

    @Override
    @SafeVarargs
    protected final R doInBackground(T... params) {
        if (callback != null)
            return callback.run(params);
        else
            return null;
    }

    public AsyncCallbackTask setCallback(Callback<T, R> callback) {
        this.callback = callback;
        return this;
    }

    public void reportProgress(int progress) { publishProgress(Integer.valueOf(progress)); }

    /**
     * cancel(true) also interrupts the worker thread, and AsyncTask then skips onPostExecute, so
     * onResult is not called.
     */
    public void cancelTask() { if (!isCancelled()) cancel(true); }

    public interface Callback<T, R> {
        void onPreExecute2();
        void onProgress(int progress);
        void onResult(R result);
        R run(T... params);
    }

    public static abstract class SimpleCallback<T, R> implements Callback<T, R> {
        @Override
        public void onPreExecute2(){}

        @Override
        public void onProgress(int progress) {}

        @Override
        public void onResult(R result) { }

        @Override
        public R run(T... params) { return null; }
    }
}
