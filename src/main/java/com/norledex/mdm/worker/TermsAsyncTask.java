/*
 * Sends the user's accept or decline choice for the terms and conditions to the server on a
 * background thread.
 */
package com.norledex.mdm.worker;

import android.content.Context;
import android.os.AsyncTask;

import com.norledex.mdm.common.Complex;
import com.norledex.mdm.util.NetworkUtils;
import com.norledex.mdm.util.Utils;

/**
 * AsyncTask to accept/decline Terms And Condition 
 *
 */

public class TermsAsyncTask extends AsyncTask<Object, Void, Object>{

	
	private static final String TAG = "TermsAsyncTask";
	/**
	 * Holds the server reply after doInBackground. The onPostExecute parameter of the same name
	 * hides this field.
	 */
	Complex result = null;
	Context context = null;
	String settings = "";

	 public TermsAsyncTask( Context ctx, String _settings)
	 {
	       context = ctx;
	       settings = _settings;
	 }
	 
	 @Override
	 protected void onPreExecute()
	 {
	        super.onPreExecute();
	 }
	    
		@Override
		protected Object doInBackground(Object... params)
		{
			synchronized(this)
			{
				try
				{
					// The reply is kept in the field, not returned. The task returns true when
					// this call completes without an exception.
					result = NetworkUtils.UpdateTermsSettings(context,settings);
				}
				catch(Exception e)
				{
					Utils.LogError(TermsAsyncTask.TAG, "TermsAsyncTask", e);
					// An exception is logged and the task returns false.
					return false;
				}
			}
			return true;
		}
		
	    @Override
	    protected void onPostExecute(Object result)
	    {
	    }
}
