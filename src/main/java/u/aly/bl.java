/*
 * Reduces a request's reply to a SUCCESS or FAIL status, either by blocking or on an AsyncTask.
 * The async path notifies the callback before starting, runs the blocking a on a worker thread,
 * then hands the status back on the UI thread.
 */
package u.aly;

import android.os.AsyncTask;

public class bl extends bo {

    private final static String TAG = bl.class.getName();

    public static interface a {
        void a();
        void a(bn.a status);
    }

    public bn.a a(bm request) {
        // A null reply counts as FAIL.
        bn response = this.a(request, bn.class);
        return response != null ? response.status : bn.a.FAIL;
    }

    public void a(bm request, bl.a callback) {
        try {
            new b(request, callback).execute();
        } catch (Exception e) {
            // If the task cannot start, the callback gets FAIL without its start notice.
            bj.b(TAG, "", e);
            if (callback != null) {
                callback.a(bn.a.FAIL);
            }
        }

    }


    private class b extends AsyncTask<Integer, Integer, bn.a> {

        private bm request;
        private bl.a callback;

        // 自定义方法，需要异步执行的
        @Override
        protected bn.a doInBackground(Integer... params) {
            return a(params);
        }

        // 可选，任务执行后的操作
        @Override
        protected void onPostExecute(bn.a status) {
            a(status);
        }

        public b(bm request, bl.a callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null)
                callback.a();
        }

        protected void a(bn.a status) {
            if (callback != null) {
                callback.a(status);
            }
        }

        protected bn.a a(Integer... params) {
            // A blocking call made off the UI thread; its result reaches onPostExecute.
            return bl.this.a(request);
        }
    }
}
