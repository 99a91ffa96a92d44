/*
 * Static helpers that pick an icon resource for a content file extension and build Drawables from
 * base64 text or a URL, each falling back to the doc icon or null instead of throwing.
 */
package com.norledex.mdm.presentation.ui;

import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.norledex.mdm.R;
import com.norledex.mdm.constant.Content;
import com.norledex.mdm.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class Images 
{
	private final static String TAG = "Images";
	
	/**
	 * Matching ignores case and a leading dot, so ".PDF" and "pdf" both give the doc icon; unknown
	 * extensions, and a null argument whose exception is caught, also give the doc icon.
	 */
	public static int GetContentDocImage(String sDocType)
    {
		try
		{
	    	if(sDocType.startsWith("."))
	    	{
	    		sDocType = sDocType.substring(1);
	    	}
	    	
	    	if(sDocType.equalsIgnoreCase("pdf") || sDocType.equalsIgnoreCase("xls") || sDocType.equalsIgnoreCase("xlsx") || sDocType.equalsIgnoreCase("ppt") 
	    			|| sDocType.equalsIgnoreCase("pptx") || sDocType.equalsIgnoreCase("doc") || sDocType.equalsIgnoreCase("docx"))
	    	{
	    		return R.drawable.doc;
	    	}
	
	    	if(sDocType.equalsIgnoreCase("tiff") || sDocType.equalsIgnoreCase("tif") || sDocType.equalsIgnoreCase("jpg") || sDocType.equalsIgnoreCase("jpeg")
	    			|| sDocType.equalsIgnoreCase("gif") || sDocType.equalsIgnoreCase("png"))
	    	{
	    		return R.drawable.pic;
	    	}
	    	
	    	// The extension is wrapped in commas before the search, so only a whole entry of the
	    	// comma-delimited list matches: "mp" is not found inside ",mp4,".
	    	if(Content.AllowedVideoExtns.contains("," + sDocType.toLowerCase(Locale.getDefault()) + ","))
	    	{
	    		return R.drawable.video;
	    	}

	    	if(Content.AllowedAudioExtns.contains("," + sDocType.toLowerCase(Locale.getDefault()) + ","))
	    	{
	    		return R.drawable.sound;
	    	}
		}
		catch(Exception e)
		{
			Utils.LogError(TAG, "GetContentDocImage", e);
		}

    	return R.drawable.doc;
    }
	
	public static Drawable loadImageFromStream(String base64EncodedImage)
	{
		Drawable drawable = null;
		try
		{
			Utils.Log(TAG, "LoadImageFromStream");
			// Flag 0 is Base64.DEFAULT; malformed base64 throws and is logged, and bytes that are
			// not an image make createFromStream return null, so both cases return null.
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(base64EncodedImage.getBytes(), 0));
		    drawable = Drawable.createFromStream(bais, "src");
		    if(drawable == null)
		    {
		    	Utils.Log(TAG, "Bitmap/Drawable is null");
		    }
		}
		catch(Exception e)
		{
			Utils.LogError(TAG, "LoadImageFromStream", e);
		}
		
		return drawable;
	}

	public static Drawable loadImageFromWeb(String url)
    {
        Drawable d = null;
        InputStream is = null;
		try 
		{
		    URL u = new URL(url);
	        is = (InputStream)u.getContent();
	        d = Drawable.createFromStream(is, "src");
		} 
		catch (FileNotFoundException e) 
		{
			// a missing image is not treated as an error
	    }
		catch (Exception e) 
		{
    		Utils.LogError("AMTELMDM_Utils", "LoadImageFromWeb", e);
	    }
		finally
		{
			// The stream is closed on every path, including the silent not-found case.
			Utils.closeQuietly(is);
		}
        
        return d;
    }
}
