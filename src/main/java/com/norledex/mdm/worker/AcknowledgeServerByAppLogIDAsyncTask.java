/*
 * Sends an app-push acknowledgement to the server for one order on a background thread, then
 * removes that order from the local queue by its app log ID.
 */
package com.norledex.mdm.worker;

import android.os.AsyncTask;

import com.norledex.mdm.util.MyQueue;
import com.norledex.mdm.util.NetworkUtils;

public class AcknowledgeServerByAppLogIDAsyncTask extends AsyncTask<Object, Void, Object> {
    private String strOrder = null;

    private String strSettings = null;

    public AcknowledgeServerByAppLogIDAsyncTask(String order, String settings)
    {
        strOrder = order;
        strSettings = settings;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // The pop runs only after this call returns normally; an exception here ends the task
        // before the queue entry is removed.
        NetworkUtils.AcknowledgeAppPushServer(strOrder, strSettings);
        // Remove from Order in the que..
        MyQueue.popQueueByAppLogID(strOrder);

        return true;
    }
}
