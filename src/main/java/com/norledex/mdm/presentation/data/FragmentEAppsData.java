/*
 * Loads the enterprise app catalog in a background task owned by a retained, UI-less fragment and
 * delivers it to the host activity through onLoadDataListener. loadData either re-sends the cached
 * AppCatalogItems for "reload" or, when idle, starts an AppAsyncTask with the given origin string.
 * The task's Query checks isEAppsEnabled, asks NetworkUtils.GetEnterpriseAppsByCategory when the
 * data service is available, and otherwise or on a null reply builds items with
 * setCatalogItemsFromPS. onPostExecute passes the items, the origin and the task's error text to
 * the activity. mRunning guards against overlapping tasks and is cleared on completion or
 * cancellation.
 */
package com.norledex.mdm.presentation.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.AppCatalogItems;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;

public class FragmentEAppsData extends Fragment {
    public static final String TAG = "FragmentEAppsData";

    /**
     * The background Query assigns this, and it is read on the main thread. It remains null until
     * the first enabled query completes, and a "reload" before then delivers null.
     */
    private AppCatalogItems mCatalogItems = null;
    private AppAsyncTask mTask;
    private boolean mRunning;

    /**
     * This is bound in onAttach. The "reload" branch calls it directly, so it requires an attached
     * fragment.
     */
    private onLoadDataListener mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        Utils.Log(TAG, " onAttach");
        super.onAttach(activity);

        // Rejecting a host without the listener here avoids a later failure when a result is
        // delivered.
        if (!(activity instanceof onLoadDataListener)) {
            throw new IllegalStateException(
                    "Activity must implement the OnLoadDataListener interface.");
        }

        mCallbacks = (onLoadDataListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.Log(TAG, " onCreate");
        super.onCreate(savedInstanceState);
        // Because the fragment is retained, the running task and cached items outlive a recreated
        // activity, and onAttach rebinds mCallbacks to the new one.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        Utils.Log(TAG, " onDestroy()");
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled, not onPostExecute, so the activity is not called
        // after this point.
        cancel();

    }

    public void loadData(String strFrom) {
        // strFrom must not be null. Any value other than "reload" becomes the task's origin and is
        // echoed back in the callback.
        if (strFrom.equals("reload"))
            mCallbacks.onLoadComplete(TAG, mCatalogItems, strFrom, "");
        else {
            // Calls made while a task is busy are ignored, and no queuing happens, so the later
            // origin string is lost.
            if (!mRunning) {
                mTask = new AppAsyncTask(strFrom);
                mTask.execute();
                mRunning = true;
            }
        }
    }

    public void cancel() {
        if (mRunning) {

            // false does not interrupt a Query in progress. Setting mTask to null lets the old
            // task's onCancelled recognise it is no longer current.
            mTask.cancel(false);
            mTask = null;
            mRunning = false;

        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public AppCatalogItems getData() {
        return mCatalogItems;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Utils.Log(TAG, " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Utils.Log(TAG, " onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        Utils.Log(TAG, " onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Utils.Log(TAG, " onPause()");
        super.onPause();
    }

    @Override
    public void onStop() {
        Utils.Log(TAG, " onStop()");
        super.onStop();
    }

    private class AppAsyncTask extends AsyncTask<Object, Void, Object> {

        String mFromParam = "";
        String mError = "";

        /**
         * Utils.cStr turns the origin into the string kept for the callback, and each new task
         * starts with an empty mError.
         */
        public AppAsyncTask(String strFrom) {
            mFromParam = Utils.cStr(strFrom);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            synchronized (this) {
                try {
                    if (!isCancelled()) {
                        Query(mFromParam);
                    }
                    // Reached also when cancelled before Query, and onPostExecute does not look at
                    // the returned object.
                    return null;
                } catch (Exception ex) {
                    Utils.LogError(TAG, "AppAsyncTask", ex);
                }
            }

            // on failure the result carries the origin parameter
            ArrayList list = new ArrayList();
            list.add(mFromParam);
            return list;
        }

        @Override
        protected void onPreExecute() {
            mRunning = true;
        }

        @Override
        protected void onCancelled() {
            // The identity check stops a cancelled, replaced task from clearing the flag that
            // belongs to its successor.
            if (mTask == this)
                mRunning = false;
        }

        @Override
        protected void onPostExecute(final Object result) {
            mRunning = false;

            if (mCallbacks != null) {
                // Passes the current items even if the query threw; the error string is empty
                // unless the query threw.
                mCallbacks.onLoadComplete(TAG, mCatalogItems, mFromParam, mError);

            }

        }


        private void Query(String strFrom) {
            try {


                Utils.Log(TAG, " Query strFrom = " + strFrom);
                DataContext dataContext = new DataContext();

                Context ctx = Utils.GetContext(null);
                boolean isEAppsEnabled = dataContext.isEAppsEnabled(ctx);
                // When enterprise apps are disabled nothing is assigned, so earlier items, or
                // null, are reported with no error.
                if (isEAppsEnabled) {
                    if (Utils.IsDataSvcAvailable(ctx)) {
                        mCatalogItems = NetworkUtils.GetEnterpriseAppsByCategory("");
                        // A null reply falls back to setCatalogItemsFromPS, the same source used
                        // when the data service is unavailable.
                        if (mCatalogItems != null) {

                                mCatalogItems.setCatalogItems();
                        }
                        else
                        {
                            mCatalogItems = new AppCatalogItems();
                            mCatalogItems.setCatalogItemsFromPS();
                        }

                    } else {
                        Utils.Log(TAG, "no data");
                        mCatalogItems = new AppCatalogItems();
                        mCatalogItems.setCatalogItemsFromPS();
                    }

                }

                // Logging the count only when items exist avoids dereferencing null when the
                // feature was disabled on a first load.
                if (mCatalogItems != null) {
                    Utils.Log(TAG, "Query" + " Count = " + mCatalogItems.GetSize());
                }


            } catch (Exception ex) {
                Utils.LogError(TAG, "Query", ex);
                // This string is forwarded as onLoadComplete's error, while mCatalogItems keeps
                // whatever it held before the failure.
                mError = ex.toString();
            }

        }
    }
}
