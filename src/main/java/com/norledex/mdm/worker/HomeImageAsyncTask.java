/*
 * Downloads the three custom-branding home images (logo, landscape background and portrait
 * background) on a background thread. Each download gets the image key, the URL that DataContext
 * returns for that key, the stored setting for that key, and the matching old value given to the
 * constructor. The old values are returned as a list once the downloads end.
 */
package com.norledex.mdm.worker;

import android.content.Context;
import android.os.AsyncTask;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.util.HomeImageUtils;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;

/**
 * AsyncTask to download Home screen image from Server 
 *
 */

public class HomeImageAsyncTask extends AsyncTask<Object, Void, Object> {

    public static final String TAG = "AMTELMDM_HomeImageAsyncTask";
    
    /**
     * Old values for the logo, landscape and portrait images, in that order. Each is passed to its
     * download and returned in the result list.
     */
    String mOld_Logo = "";
    String mOld_Land = "";
    String mOld_Port = "";
    
    public HomeImageAsyncTask(String Old_Logo, String Old_Land, String Old_Port)
    {
       // Utils.cStr is applied to every constructor argument before it is stored in the fields.
       mOld_Logo = Utils.cStr(Old_Logo);
       mOld_Land = Utils.cStr(Old_Land);
       mOld_Port = Utils.cStr(Old_Port);
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        // Locks on this task instance, so a second call to doInBackground on the same object waits
        // for the first to finish.
        synchronized(this)
        {
            try
            {
                Context context =  Utils.GetContext(null);

                DataContext  dctx = new DataContext();
                // The three downloads run one after another in a single try block. If an earlier
                // download throws, the later ones are skipped and the error is only logged.
                HomeImageUtils.downloadHomeImage(CustomBrandingSPConstants.HomeLogo, 
                        dctx.GetHomeImageURL(CustomBrandingSPConstants.HomeLogo),
                        dctx.getPS(CustomBrandingSPConstants.HomeLogo),mOld_Logo, context);
                
                HomeImageUtils.downloadHomeImage(CustomBrandingSPConstants.HomeBGLandscapeImg, 
                        dctx.GetHomeImageURL(CustomBrandingSPConstants.HomeBGLandscapeImg),
                        dctx.getPS(CustomBrandingSPConstants.HomeBGLandscapeImg),mOld_Land, context);
                
                HomeImageUtils.downloadHomeImage(CustomBrandingSPConstants.HomeBGPortraitImg, 
                        dctx.GetHomeImageURL(CustomBrandingSPConstants.HomeBGPortraitImg),
                        dctx.getPS(CustomBrandingSPConstants.HomeBGPortraitImg),mOld_Port,context);
            }
            catch(Exception e)
            {
                Utils.LogError(HomeImageAsyncTask.TAG, "HomeImageAsyncTask", e);
            }
        }
        
        // The list holds the old values, not the downloaded results, and is returned in the order
        // logo, landscape, portrait. It is built whether or not the downloads succeeded.
        ArrayList<String> list = new ArrayList<String>();
        list.add(mOld_Logo);
        list.add(mOld_Land);
        list.add(mOld_Port);
        return list;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        if(!this.isCancelled())
        {
        }
    }
}
