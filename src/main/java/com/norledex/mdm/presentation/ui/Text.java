/*
 * Static text helpers: font sizes read from dimension resources with fixed fallbacks, name
 * clipping, and string resource lookup.
 */
package com.norledex.mdm.presentation.ui;

import android.content.Context;

import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.util.Utils;

public class Text 
{
	private final static String TAG = "Text";
	
	public static int getFontSize_small(Context context)
	{
		try
		{
			if(context != null)
			{
				// getDimension returns pixels for the current display, truncated by the cast; a
				// null context or a failed lookup returns the fixed fallback below, as in each
				// font-size method here.
				return (int)context.getResources().getDimension(R.dimen.text_size_small);
			}
		}
		catch(Exception e)
		{
			Utils.LogError(TAG, "getFontSize_small", e);
		}

		return 15;
	}
	
	public static int getFontSize_xsmall(Context context)
	{
		try
		{
			if(context != null)
			{
				return (int)context.getResources().getDimension(R.dimen.text_size_xsmall);
			}
		}
		catch(Exception e)
		{
			Utils.LogError(TAG, "getFontSize_xsmall", e);
		}

		return 12;
	}

	public static int getFontSize_normal(Context context)
	{
		try
		{
			if(context != null)
			{
				return (int)context.getResources().getDimension(R.dimen.text_size_normal);
			}
		}
		catch(Exception e)
		{
			Utils.LogError(TAG, "getFontSize_normal", e);
		}

		return 17;
	}
	
	public static int getFontSize_large(Context context)
	{
		try
		{
			if(context != null)
			{
				return (int)context.getResources().getDimension(R.dimen.text_size_large);
			}
		}
		catch(Exception e)
		{
			Utils.LogError(TAG, "getFontSize_large", e);
		}

		return 18;
	}

	public static String getClippedText(String sText)
	{
		try
		{
			// Clipping starts only above the limit plus one, so a name one character over stays
			// whole. With a limit of 20, a 22-character name becomes its first 20 characters plus
			// "..", while 21 characters pass unchanged. A null input is returned as null.
			if(sText.length() > (Constants.UITextNameLimit + 1))
			{
				sText = sText.substring(0, Constants.UITextNameLimit) + "..";
			}
		}
		catch(Exception e)
		{
			Utils.LogError(TAG, "getClippedText", e);
		}
		
		return sText;
	}
	
	public static String getResourceText(int resId)
    {
    	String str = "";
    	try
		{
    		// Looked up through the context from Utils.GetContext(null); any failure yields an
    		// empty string.
    		str = Utils.GetContext(null).getResources().getString(resId);
		}
    	catch(Exception e)
		{
    		Utils.LogError(TAG, "getResourceText", e);
		}

    	return str;
    }

}
