/*
 * Loads the market app list in a background AsyncTask held by a retained, UI-less fragment and
 * returns it to the host activity via onLoadDataListener. loadData re-sends the cached AppItems
 * for "reload", or starts one AppAsyncTask when none is running. The task's Query reads
 * isStoreAppsEnabled and fetches from NetworkUtils.GetMarketAppsByCategory, or from
 * setCatalogItemsFromPS when the service is unavailable or replies null. Unlike a stored error
 * string, failures are rethrown and turned into a non-null result, which onPostExecute maps to the
 * error text. mRunning is set at start and cleared on completion, cancel() or the current task's
 * onCancelled.
 */
package com.norledex.mdm.presentation.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.common.AppItems;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;

public class FragmentMktAppsData extends Fragment {
    public static final String TAG = "FragmentMktAppsData";

    /**
     * Assigned on the worker thread by Query and read on the main thread. It is null until the
     * first enabled query succeeds, so an early "reload" delivers null.
     */
    private AppItems mCatalogItems = null;
    private AppAsyncTask mTask;
    private boolean mRunning;

    /**
     * onAttach sets this. loadData's reload branch uses it without a null check, so the fragment
     * must be attached first.
     */
    private onLoadDataListener mCallbacks;

    @Override
    public void onAttach(Activity activity) {
        Utils.Log(TAG, " onAttach");
        super.onAttach(activity);

        // The fragment delivers results only through this interface, so a host lacking it is
        // refused at attach time.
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
        // Retaining the instance keeps mTask and mCatalogItems alive across activity recreation.
        // onAttach then binds the new activity as the listener.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        Utils.Log(TAG, " onDestroy()");
        super.onDestroy();
        // After cancellation onPostExecute is skipped, so no callback reaches an activity after
        // destroy.
        cancel();

    }

    public void loadData(String strFrom) {
        // A null strFrom throws here. "reload" skips the query and re-sends the cached items with
        // an empty error.
        if (strFrom.equals("reload"))
            mCallbacks.onLoadComplete(TAG, mCatalogItems, strFrom, "");
        else {
            // A call while busy is dropped rather than queued, so only the first origin string of
            // overlapping calls is reported.
            if (!mRunning) {
                mTask = new AppAsyncTask(strFrom);
                mTask.execute();
                mRunning = true;
            }
        }
    }

    public void cancel() {
        if (mRunning) {

            // false allows an ongoing Query to complete. Clearing mTask means that task's
            // onCancelled will not touch mRunning.
            mTask.cancel(false);
            mTask = null;
            mRunning = false;

        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public AppItems getData() {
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

        public AppAsyncTask(String strFrom) {
            mFromParam = Utils.cStr(strFrom);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // If Query throws, the catch below ends the try, so execution falls through to build
            // the failure list.
            synchronized (this) {
                try {
                    if (!isCancelled()) {
                        Query(mFromParam);
                    }
                    // A null result means success or a cancellation that skipped Query.
                    // onPostExecute reports that as an empty error.
                    return null;
                } catch (Exception ex) {
                    Utils.LogError(TAG, "AppAsyncTask", ex);
                }
            }

            // on failure the result carries the origin parameter
            ArrayList list = new ArrayList();
            // For example, with origin "x" a failed Query yields ["x"]. The result is non-null, so
            // onPostExecute reports "Load failed".
            list.add(mFromParam);
            return list;
        }

        @Override
        protected void onPreExecute() {
            mRunning = true;
        }

        @Override
        protected void onCancelled() {
            // The check lets only the current task reset the flag, so a cancelled, replaced task
            // cannot clear its successor's state.
            if (mTask == this)
                mRunning = false;
        }

        /**
         * The error argument comes from the result type: null gives "" and the failure list gives
         * "Load failed".
         */
        @Override
        protected void onPostExecute(final Object result) {
            mRunning = false;

            if (mCallbacks != null) {
                // Delivers the current items whether or not the query succeeded; the error is
                // empty unless the query failed.
                mCallbacks.onLoadComplete(TAG, mCatalogItems, mFromParam,
                        result != null ? "Load failed" : "");

            }

        }


        private void Query(String strFrom) {
            try {


                Utils.Log(TAG, " Query strFrom = " + strFrom);
                DataContext dataContext = new DataContext();

                Context ctx = Utils.GetContext(null);
                // isStoreAppsEnabled is called twice, once for this log line and once for the
                // branch below.
                Utils.Log(TAG, "isStoreAppsEnabled = " + dataContext.isStoreAppsEnabled(ctx));
                if (dataContext.isStoreAppsEnabled(ctx)) {
                    if (Utils.IsDataSvcAvailable(ctx)) {
                        mCatalogItems = NetworkUtils.GetMarketAppsByCategory("");
                        // A null reply falls back to setCatalogItemsFromPS, as when the data
                        // service is unavailable.
                        if (mCatalogItems != null)
                            mCatalogItems.setCatalogItems();
                        else
                        {
                            mCatalogItems = new AppItems();
                            mCatalogItems.setCatalogItemsFromPS();
                        }

                    } else {
                        Utils.Log(TAG, "no data");
                        mCatalogItems = new AppItems();
                        mCatalogItems.setCatalogItemsFromPS();
                    }
                }

                // When store apps are disabled nothing is assigned, so this guard skips logging
                // for a still-null list.
                if (mCatalogItems != null) {
                    Utils.Log(TAG, " Query Count = " + mCatalogItems.GetSize());
                }


            } catch (Exception ex) {
                Utils.LogError(TAG, "Query", ex);
                // Rethrowing is what makes doInBackground return the failure list. mCatalogItems
                // keeps its earlier value, which is still delivered.
                throw new RuntimeException(ex);
            }

        }
    }


}
