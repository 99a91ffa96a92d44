/*
 * Loads the content catalog off the main thread inside a UI-less fragment and reports the result
 * to the host activity through onLoadDataListener. The host calls loadData. "reload" answers at
 * once with the cached CatalogItems, and any other value starts one AppAsyncTask unless a task is
 * already running. The task's Query fills mCatalogItems from NetworkUtils.GetDocumentsByCategory,
 * or else from setCatalogItemsFromPS. onPostExecute then hands the items, the origin string and
 * any error text back to the activity. mRunning is the shared busy flag: a task start sets it, and
 * completion, cancel() and the current task's onCancelled clear it.
 */
package com.norledex.mdm.presentation.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.CatalogItems;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;

public class FragmentContentData extends Fragment {
    public static final String TAG = "FragmentContentData";

    /**
     * Query writes this on the background thread, and onPostExecute, getData and the reload path
     * read it on the main thread. It stays null until Query assigns it, so a reload before any
     * finished load reports null.
     */
    private CatalogItems mCatalogItems = null;
    private AppAsyncTask mTask;
    private boolean mRunning;

    /**
     * onAttach sets this. The reload path in loadData uses it without a null check, so loadData
     * must not be called before attach.
     */
    private onLoadDataListener mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        Utils.Log(TAG, " onAttach");
        super.onAttach(activity);

        // The check fails fast at attach time because every result is delivered only through this
        // interface.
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
        // Retaining the instance keeps mTask and mCatalogItems across activity recreation, such as
        // a rotation, so a load in progress is not restarted.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        Utils.Log(TAG, " onDestroy()");
        super.onDestroy();
        // After cancelling, the task ends in onCancelled instead of onPostExecute, so no result
        // reaches the activity after destruction.
        cancel();

    }

    public void loadData(String strFrom) {
        // A null strFrom throws here. "reload" runs no query and re-sends the cached items with an
        // empty error.
        if (strFrom.equals("reload"))
            mCallbacks.onLoadComplete(TAG, mCatalogItems, strFrom, "");
        else {
            // While a task runs, further calls are dropped, so two quick calls start only one
            // query.
            if (!mRunning) {
                mTask = new AppAsyncTask(strFrom);
                mTask.execute();
                mRunning = true;
            }
        }
    }

    public void cancel() {
        if (mRunning) {

            // Passing false lets a Query already under way finish. Nulling mTask makes that task's
            // onCancelled see itself as stale.
            mTask.cancel(false);
            mTask = null;
            mRunning = false;

        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public CatalogItems getData() {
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
                    // This returns null even when cancellation skipped Query. onPostExecute
                    // ignores the result and reports through the fields.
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
            // Only the current task may clear the flag. After cancel() nulls or replaces mTask, a
            // late callback from an old task changes nothing.
            if (mTask == this)
                mRunning = false;
        }

        @Override
        protected void onPostExecute(final Object result) {
            mRunning = false;

            if (mCallbacks != null) {
                // Reports whatever mCatalogItems holds; the error argument is empty unless the
                // query failed.
                mCallbacks.onLoadComplete(TAG, mCatalogItems, mFromParam, mError);

            }

        }


        private void Query(String strFrom) {
            try {


                Utils.Log(TAG, " Query strFrom = " + strFrom);
                DataContext dataContext = new DataContext();

                Context ctx = Utils.GetContext(null);
                boolean isEnabled = dataContext.isContentManagementEnabled(ctx);
                // With the feature off, mCatalogItems keeps its previous value (null on a first
                // load) and mError stays empty.
                if (isEnabled) {
                    if (Utils.IsDataSvcAvailable(ctx)) {
                        // A null reply from the service falls back to the same
                        // setCatalogItemsFromPS source that is used when the service is
                        // unavailable.
                        mCatalogItems = NetworkUtils.GetDocumentsByCategory("");
                        if (mCatalogItems != null) {
                            mCatalogItems.setCatalogItems();
                        }
                        else
                        {
                            mCatalogItems = new CatalogItems();
                            mCatalogItems.setCatalogItemsFromPS();
                        }

                    } else {
                        mCatalogItems = new CatalogItems();
                        mCatalogItems.setCatalogItemsFromPS();
                    }
                }





            } catch (Exception ex) {
                Utils.LogError(TAG, "Query", ex);
                // This text becomes the error argument of onLoadComplete. mCatalogItems may still
                // hold earlier items or null.
                mError = String.valueOf(ex);
            }

        }
    }
}
