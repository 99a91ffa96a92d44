/*
 * Loads branding images into an ImageView or a LinearLayout background in two stages. First a
 * resource placeholder is decoded at once and set on the view. Then an AsyncTask fetches the image
 * from its download path in the background and, if that yields nothing, decodes the placeholder
 * resource again. Each view's current drawable carries a weak link to the task loading it, so a
 * new load for the same view can find that task and either skip (same placeholder id) or cancel
 * it. A finished task applies its bitmap only if the view still links to that same task, and both
 * decode paths downsample the background keys toward the screen size.
 */
package com.norledex.mdm.presentation.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.UI;
import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.constant.SP.SamsungRestrictionSPConstants;
import com.norledex.mdm.util.HomeImageUtils;
import com.norledex.mdm.util.Utils;

import java.lang.ref.WeakReference;

public class ImageLoader
{
	public final static String TAG = "AMTELMDM_ImageLoader";

    /**
     * Placeholder drawable that remembers which task is loading the real image for its view; the
     * link is weak, so it does not keep a dropped or finished task alive.
     */
    private class AsyncDrawable extends BitmapDrawable
    {
        private final WeakReference<LoadImageTask> asyncLoadTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, LoadImageTask LoadImageTask)
        {
            super(res, bitmap);
            asyncLoadTaskReference = new WeakReference<LoadImageTask>(LoadImageTask);
        }

        public LoadImageTask getAsyncLoadTask() 
        {
            return asyncLoadTaskReference.get();
        }
    }

	/**
	 * Returns the decode downsampling factor, which is above 1 only for the two background keys;
	 * other keys and any exception give 1. The image's shorter side is divided by the matching
	 * wanted size, rounded, halved and floored at 1. For an 8000x6000 image wanted at 1000x1000,
	 * round(6000/1000)=6, halved to 3, then lifted to 4. A 4000x3000 image wanted at 1080x1920
	 * gives round(3000/1920)=2, halved to 1.
	 */
	private static int CalculateInSampleSize(BitmapFactory.Options options, String imageKey, int reqWidth, int reqHeight) 
	{
	    int inSampleSize = 1;

    	try
    	{
		    if(imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGLandscapeImg) || imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGPortraitImg))
		    {
			    if (options.outHeight > reqHeight || options.outWidth > reqWidth) 
			    {
					if (options.outWidth > options.outHeight) 
					{
		            	inSampleSize = Math.round((float)options.outHeight / (float)reqHeight);
		        	} 
					else 
					{
		            	inSampleSize = Math.round((float)options.outWidth / (float)reqWidth);
		        	}
		    	}
		    	 
		        inSampleSize = inSampleSize / 2;
		        if(inSampleSize < 1)
		        {
		        	inSampleSize = 1;
		        }
		        if(inSampleSize > 0)
		        {
		        	if(inSampleSize >= 2)
		        	{
		        		// Values strictly between 2 and 4, 4 and 8, or 8 and 16 are lifted to the
		        		// upper bound; 2, 4, 8, 16 and anything above 16 stay as they are.
		        		if(inSampleSize > 2 && inSampleSize < 4)
		        		{
		        			inSampleSize = 4;
		        		}
		        		else if(inSampleSize > 4 && inSampleSize < 8)
		        		{
		        			inSampleSize = 8;
		        		}
		        		else if(inSampleSize > 8 && inSampleSize < 16)
		        		{
		        			inSampleSize = 16;
		        		}
		        	}
		        }
		    }
    	}
	    catch(Exception ex)
	    {
	    	Utils.LogError(TAG, "CalculateInSampleSize", ex);
	    }
	    
	    return inSampleSize;
	}
    
	/**
	 * Downloads the image for the key and decodes the file, returning null when the path is empty
	 * or decoding fails; doInBackground takes that null as the cue to decode the local placeholder
	 * instead.
	 */
	private Bitmap GetDrawable_PhysicalPath(Context context, DataContext dc, String imageKey)
    {
		Bitmap bitmap = null;
		String fullFilePath = ""; //physical file path.
	
		try
		{
			fullFilePath = HomeImageUtils.downloadHomeImage(imageKey, dc.GetHomeImageURL(imageKey), dc.getPS(imageKey), "", context);
			// A background image's download result is stored as the wall image before the empty
			// check, so an empty path is stored too. The key itself keeps the image id.
			if(imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGLandscapeImg) || imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGPortraitImg))
				dc.setPS(SamsungRestrictionSPConstants.knoxhomewallimage, fullFilePath);
		
			if(fullFilePath.equals("") == false)
			{
				final BitmapFactory.Options options = new BitmapFactory.Options();
		        // The first pass decodes bounds only, filling outWidth and outHeight without
		        // allocating pixels, so the sample size is known before the real decode.
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(fullFilePath, options);
		        
		        int wantedWidth = 0;
				int wantedHeight = 0;
				
				// Logo keys aim at 500x500 and background keys at the screen size passed through
				// dpToPx; any other key keeps 0x0, which CalculateInSampleSize ignores and answers
				// with 1.
				if(imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeLogo) || imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomePoweredbyImg))
				{
	        		wantedWidth = 500;
	        		wantedHeight = 500;
		        }
		        else if(imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGLandscapeImg) || imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGPortraitImg))
				{
					wantedWidth = UI.dpToPx(Utils.GetScreenWidth(context), context);
					wantedHeight = UI.dpToPx(Utils.GetScreenHeight(context), context);
		        }
		        
				options.inSampleSize = CalculateInSampleSize(options, imageKey, wantedWidth, wantedHeight); 
		       	options.inJustDecodeBounds = false;
	        	bitmap = BitmapFactory.decodeFile(fullFilePath, options);
		   	}
		}
		catch (OutOfMemoryError e)
		{
			// Out-of-memory during decoding is caught and turned into a null result, so the caller
			// can fall back instead of the task dying.
			Utils.LogError(TAG, "GetDrawable_PhysicalPath OutOfMemoryError", e);
			bitmap = null;
		}
    	catch(Exception e)
		{
    		Utils.LogError(TAG, "GetDrawable_PhysicalPath", e);
		}
	     
		return bitmap;
	}

    /**
     * Decodes the placeholder resource with the same bounds pass and key-based sample size as the
     * downloaded path; load calls it on the calling thread and doInBackground calls it as the
     * fallback.
     */
    private Bitmap GetDrawable_Local(Context context, DataContext dc, String imageKey, int PlaceHolderID)
    {
		Bitmap bitmap = null;
		
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			
			BitmapFactory.decodeResource(context.getResources(), PlaceHolderID, options);
			
			int wantedWidth = 0;
			int wantedHeight = 0;

			if(imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeLogo) || imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomePoweredbyImg))
			{
        		wantedWidth = 500;
        		wantedHeight = 500;
	        }
	        else if(imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGLandscapeImg) || imageKey.equalsIgnoreCase(CustomBrandingSPConstants.HomeBGPortraitImg))
			{
				wantedWidth = UI.dpToPx(Utils.GetScreenWidth(context), context);
				wantedHeight = UI.dpToPx(Utils.GetScreenHeight(context), context);
	        }
	        
			options.inSampleSize = CalculateInSampleSize(options, imageKey, wantedWidth, wantedHeight); 
	       	options.inJustDecodeBounds = false;
	       	
			
			Utils.Log(TAG, "Screen Denst" + Utils.GetSceenDensity(context));
			// At a reported density of 320 the resource is decoded without density scaling, so the
			// bitmap keeps its stored pixel size.
			if(Utils.GetSceenDensity(context) == 320)
			{
				options.inScaled = false;
			}
	       	bitmap = BitmapFactory.decodeResource(context.getResources(), PlaceHolderID, options);
		}
		catch (OutOfMemoryError e)
		{
			Utils.LogError(TAG, "GetDrawable_Local OutOfMemoryError", e);
			bitmap = null;
		}
    	catch(Exception e)
		{
    		Utils.LogError(TAG, "GetDrawable_Local", e);
		}
	     
		return bitmap;
	}

    /**
     * Must be called on the UI thread, since it sets the view's drawable and starts the AsyncTask.
     * Nothing happens when the application is disabled or when the view already holds a load with
     * the same placeholder id.
     */
    public void load(Context context, String imageKey, ImageView imageView, LinearLayout linearLayout, int placeHolderId)
    {
    	try
    	{
    		DataContext dc = new DataContext();
    		if(dc.IsApplicationEnabled() == false)
    		{
    			return;
    		}

    		if (cancelPotentialLoad(placeHolderId, imageView, linearLayout)) 
            {
    			LoadImageTask task = new LoadImageTask(placeHolderId, imageView, linearLayout);
    			
	            // The placeholder is decoded on the calling thread so the view shows something
	            // before the background download finishes.
	            Bitmap img = GetDrawable_Local(context, dc, imageKey, placeHolderId); //getting the bitmap image from drawable directory 
	            // The placeholder is wrapped so the view holds a link to its task; later calls use
	            // that link to find or cancel it. The ImageView receives it, or else the
	            // LinearLayout as its background.
	            AsyncDrawable asyncDrawable = new AsyncDrawable(context.getResources(), img, task);
	            
	            if(imageView != null)
	            {
		            imageView.setImageDrawable(asyncDrawable);
	            }
	            else if(linearLayout != null)
	            {
		            linearLayout.setBackgroundDrawable(asyncDrawable);
	            }

	            // The placeholder id travels as a string so doInBackground can read it back as its
	            // second parameter.
	            task.execute(imageKey, Utils.cStr(placeHolderId));
	            
            }
    	}
    	catch(Exception e)
    	{
    		Utils.LogError(TAG, "load", e);
    	}
    }

    /**
     * Background loader tied to one view through a weak reference; if that view is gone when the
     * task ends, the result is simply dropped.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap>
    {
    	private String mImageKey = "";
    	private int mPlaceHolderID = -1;
    	private WeakReference<ImageView> mImageViewReference = null;
    	private WeakReference<LinearLayout> mLinearReference = null;
    	
	    public LoadImageTask(int placeHolderID, ImageView imageView, LinearLayout linearLayout)
	    {
	    	try
	    	{
	    		mPlaceHolderID = placeHolderID;

	    		// Only one reference is kept; when both views are given the ImageView wins,
	    		// matching the order used in load and getAsyncLoadImageTask.
	    		if(imageView != null)
	    		{
	                 mImageViewReference = new WeakReference<ImageView>(imageView);
	            }
	            else if(linearLayout != null)
	            {
	                 mLinearReference = new WeakReference<LinearLayout>(linearLayout);
	            }
	    	}
	    	catch (OutOfMemoryError e)
			{
	    		Utils.LogError(TAG, "LoadImageTask OutOfMemoryError", e);
			}
	    	catch(Exception e)
			{
	    		Utils.LogError(TAG, "LoadImageTask", e);
			}
	    }
	    
	    /**
	     * Read by cancelPotentialLoad to decide whether a new request repeats this one.
	     */
	    public int getPlaceHolderID()
	    {
	    	return mPlaceHolderID;
	    }
	    
        @Override
        protected Bitmap doInBackground(String... Params)
        {
            Bitmap bitmap = null;
        	try
        	{
        		mImageKey = Params[0];
        		if(Params.length > 1)
        		{
        			if(Params[1].equals("") == false)
        			{
        				mPlaceHolderID = Utils.cInt(Params[1]); //incase if we didn't get the place holder id 
        			}
        		}
        		Context context = Utils.GetContext(null);
        		DataContext dc = new DataContext();
        		// The downloaded image is preferred; a null from download or decode falls back to
        		// decoding the placeholder resource.
        		bitmap = GetDrawable_PhysicalPath(context, dc, mImageKey);
        		
        		if(bitmap == null)
        		{
	            	bitmap = GetDrawable_Local(context, dc, mImageKey, mPlaceHolderID);
        		}
            }
        	catch (OutOfMemoryError e)
			{
        		Utils.LogError(TAG, "doInBackground OutOfMemoryError", e);
        		bitmap = null;
			}
        	catch(Exception e)
			{
        		Utils.LogError(TAG, "doInBackground", e);
			}
        	
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap img)
        {
        	try
        	{
        		boolean isCancelled = isCancelled();
        		
        		// A cancelled task drops its bitmap, so nothing below changes the view.
        		if(isCancelled)
        		{
    	            img = null;
        		}
 
	            ImageView imageView = null;
	            LinearLayout linearLayout = null;
	            LoadImageTask task = null;
	            
	            if (mImageViewReference != null)
	            {
	            	imageView = mImageViewReference.get();
			    }
	            else if (mLinearReference != null)
			    {
			    	linearLayout = mLinearReference.get();
			    }
	            
	            task = getAsyncLoadImageTask(imageView, linearLayout);
	            
	            // The view may have been given to a newer load since this task started; only the
	            // task still linked from the view's current drawable may replace it, so an older
	            // result cannot overwrite a newer one.
	            if (this != task)
	            {
	            	 Utils.Log(TAG, "cust LoadImageTask is NOT same ");
	            }
	            
	            if (this == task) 
	            {
	            	 Drawable drawable = null;
	            	 
	            	 if(img != null)
	            	 {
	            		 // This plain BitmapDrawable replaces the AsyncDrawable, so the view then
	            		 // links to no task and its next load starts fresh; a null bitmap leaves
	            		 // the placeholder in place.
	            		 drawable = new BitmapDrawable(img);
	            	 }
	            	 
		             if (mImageViewReference != null)
		             {
		            	if(imageView != null)
		            	{
		            		if(drawable != null)
		            		{
		            			 imageView.setImageDrawable(drawable);
		            			 imageView.setVisibility(View.VISIBLE);
		            		}
		            	}
            		 }
		             else if (mLinearReference != null)
					 {
		            	 if(linearLayout != null)
		            	 {
		            		 if(drawable != null)
		            		 {
	    						 linearLayout.setBackgroundDrawable(drawable);
		            		 }
	    				 }
					 }	
	            }
        	}
        	catch (OutOfMemoryError e)
			{
        		Utils.LogError(TAG, "onPostExecute OutOfMemoryError", e);
			}
        	catch(Exception e)
			{
        		Utils.LogError(TAG, "onPostExecute", e);
			}
        }
    }

    /**
     * Finds the task linked from the view's current drawable, checking the ImageView before the
     * LinearLayout background. Returns null when neither view is given, the drawable is not an
     * AsyncDrawable, or the task has been collected.
     */
    private static LoadImageTask getAsyncLoadImageTask(ImageView imageView, LinearLayout linearLayout)
    {
    	try
    	{
    		if(imageView != null || linearLayout != null)
    		{
    			 Drawable drawable = null;
    			 
    			 if(imageView != null)
    			 {
    				 drawable = imageView.getDrawable();
    			 }
    			 else if(linearLayout != null)
    			 {
    				 drawable = linearLayout.getBackground();
    			 }
    			 
                 if (drawable instanceof AsyncDrawable) 
                 {
                     AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                     return asyncDrawable.getAsyncLoadTask();
                 }
             }
    	}
    	catch(Exception e)
    	{
    		Utils.LogError(TAG, "getAsyncLoadImageTask", e);
    	}
        return null;
    }

    /**
     * Returns false when the view already has a live task for the same placeholder id, which tells
     * load to skip. A task with another id is cancelled with interruption and true is returned, as
     * it is when no task is found or an exception occurs.
     */
    private static boolean cancelPotentialLoad(int placeHolderID, ImageView imageView, LinearLayout linearLayout)
    {
    	try
    	{
	        LoadImageTask LoadImageTask = getAsyncLoadImageTask(imageView, linearLayout);
	        if (LoadImageTask != null)
	        {
	            if(LoadImageTask.getPlaceHolderID() == placeHolderID)
	            {
	                return false;
	            } 
	            else 
	            {
	            	LoadImageTask.cancel(true);
	            	LoadImageTask.cancel(true);
	            }
	        }
    	}
    	catch(Exception e)
    	{
    		Utils.LogError(TAG, "cancelPotentialLoad", e);
    	}
        return true;
    }

}
