/*
 * Applies stored branding to the home screen: three text lines with colours, an optional logo, and
 * a background that is either a solid colour or an orientation-specific image. Settings are read
 * through DataContext.getPS with CustomBrandingSPConstants keys, and an empty value counts as
 * unset, giving black text, a white background colour and no logo. loadHomeUI fills the views it
 * finds and, only when tblMain is present, calls loadHomeBackground. Both methods catch Exception
 * and OutOfMemoryError and only log them, so a bad colour string or failed image load leaves the
 * screen partly styled instead of crashing.
 */
package com.norledex.mdm.presentation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.util.Utils;

public class CustomHome 
{
	//debug constants
	private static final String TAG = " CustomHome ";
	
	public static void loadHomeUI(Context context, View view, Activity act )
	{
		DataContext DC = new DataContext();
		
		String line1 = DC.getPS(CustomBrandingSPConstants.HomeLine1);
		String line2 = DC.getPS(CustomBrandingSPConstants.HomeLine2);
		String line3 = DC.getPS(CustomBrandingSPConstants.HomeLine3);
		
		// An empty colour becomes "#000000", so the non-empty checks below always pass; a
		// malformed stored colour makes Color.parseColor throw, which is caught below and skips
		// everything after that line.
		String line1Color = DC.getPS(CustomBrandingSPConstants.HomeLine1Color).equals("") ? "#000000": DC.getPS(CustomBrandingSPConstants.HomeLine1Color);
		String line2Color = DC.getPS(CustomBrandingSPConstants.HomeLine2Color).equals("") ? "#000000": DC.getPS(CustomBrandingSPConstants.HomeLine2Color);
		String line3Color = DC.getPS(CustomBrandingSPConstants.HomeLine3Color).equals("") ? "#000000": DC.getPS(CustomBrandingSPConstants.HomeLine3Color);
		
		// logo
		String _isHomeLogo = DC.getPS(CustomBrandingSPConstants.IsHomeLogo);
		// An empty setting means no logo; any other value is interpreted by Utils.cBool.
		boolean isHomeLogo = _isHomeLogo.equals("") ? false: Utils.cBool(_isHomeLogo);
		
		try
		// table
		{
	     	// Text, logo and background are all applied only when this table exists in the given
	     	// view.
	     	TableLayout tblMain = (TableLayout) view.findViewById(R.id.tblMain);
			if(tblMain != null)
			{
				// Column index 1 is the second column; stretching it lets it take the spare width.
				tblMain.setColumnStretchable(1, true);

				// ------------------------------------------------------------------------------
				// content
				TextView txtLine1 = (TextView) view.findViewById(R.id.txtLine1);
				if(txtLine1 != null)
				{	
					txtLine1.setText(line1);
					if(!line1Color.equals(""))txtLine1.setTextColor(Color.parseColor(line1Color));
				}
				
				TextView txtLine2 = (TextView) view.findViewById(R.id.txtLine2);
				if(txtLine2 != null)
				{	
					txtLine2.setText(line2);
					if(!line2Color.equals(""))txtLine2.setTextColor(Color.parseColor(line2Color));
				}
				
				TextView txtLine3 = (TextView) view.findViewById(R.id.txtLine3);
				if(txtLine3 != null)
				{					
					txtLine3.setText(line3);
					if(!line3Color.equals(""))txtLine3.setTextColor(Color.parseColor(line3Color));
				}

				// ------------------------------------------------------------------------------
				//set logo
				ImageView imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
				if(imgLogo != null)
				{
					if(isHomeLogo)
					{
						// The view is made visible before ImageLoader fills it from the HomeLogo
						// setting.
						imgLogo.setVisibility(View.VISIBLE);
						new ImageLoader().load(context, CustomBrandingSPConstants.HomeLogo, imgLogo, null, R.drawable.loader);	
					}
					else
					{ 
						imgLogo.setVisibility(View.GONE);
					}
				}
			
				//------------------------------------------------------------------------------	
				// background
				loadHomeBackground(context, view, act);
			}			
    	}//try
		catch (OutOfMemoryError e) 
		{ 
			Utils.LogError(TAG, "loadHomeUI OutOfMemoryErrorr", e);
		}
		catch (Exception e) 
		{ 			
			Utils.LogError(TAG, "loadHomeUI", e);
		}	
	}
	
	   // background
    private static void loadHomeBackground(Context context, View view, Activity act)
    {
		try
		{
			// Chooses a plain colour or a background image, releasing any bitmap the background
			// view already shows.
			DataContext DC = new DataContext();	
			
			String _isHomeBGColor = DC.getPS(CustomBrandingSPConstants.IsHomeBGColor);
			// Same rule as the logo flag: empty means false, otherwise Utils.cBool decides.
			boolean isHomeBGColor = _isHomeBGColor.equals("") ? false: Utils.cBool(_isHomeBGColor);
						
			String HomeBGColor = DC.getPS(CustomBrandingSPConstants.HomeBGColor).equals("") ? "#ffffff": 
             																DC.getPS(CustomBrandingSPConstants.HomeBGColor);
             
    		ImageView imgWhole = (ImageView) view.findViewById(R.id.imgWhole);
    		// CENTER_CROP scales the image to fill the view while keeping its aspect ratio,
    		// cropping what overflows.
    		imgWhole.setAdjustViewBounds(true);
    		imgWhole.setScaleType(ImageView.ScaleType.CENTER_CROP);		
    		
    		// *********************************************************************************************************
    		// Clean up old drawable   
    		
    		if(imgWhole.getDrawable() != null)
    		{				
    			
    			// Invoke recycle on bitmap
    			BitmapDrawable background = (BitmapDrawable)imgWhole.getDrawable();
    			// Recycling frees the old bitmap's memory before a new image loads; if the current
    			// drawable is not a BitmapDrawable, the cast throws and the catch below leaves the
    			// background unchanged.
    			background.getBitmap().recycle();
    			
    			// Clear ImageView drawable's callback
    			imgWhole.getDrawable().setCallback(null);
    			
    			Runtime.getRuntime().gc();
    		}
					
    		
    		// *********************************************************************************************************
    		// disp image
    		
    		if(isHomeBGColor)
    		{
    			// Colour mode hides the image view and paints the passed-in root view instead.
    			imgWhole.setImageDrawable(null);
    			imgWhole.setVisibility(View.GONE);
    			
    			if(view != null)
					if(!HomeBGColor.equals("")) view.setBackgroundColor(Color.parseColor(HomeBGColor));
    		}
    		else    		
    		{
	    		// Image mode picks by current orientation: a landscape device loads
	    		// HomeBGLandscapeImg, anything else HomeBGPortraitImg, each with its own default
	    		// drawable.
	    		Configuration conf = act.getResources().getConfiguration();
	    		if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) 
	    		{
	    			new ImageLoader().load(context, CustomBrandingSPConstants.HomeBGLandscapeImg, imgWhole, null, R.drawable.defaultbglandscapeimg);	
	    		}
	    		else
	    		{
	    		  	new ImageLoader().load(context, CustomBrandingSPConstants.HomeBGPortraitImg, imgWhole, null, R.drawable.defaultbgportraitimg);  		
	    		}
	    		
    		} 
		}
		catch (OutOfMemoryError e) 
		{
			Utils.LogError(TAG, "loadHomeBackground OutOfMemoryError", e);
		}
		catch(Exception e)
		{
			Utils.Log(TAG, "Custom_Frame Err = " + e.getMessage());
			Utils.LogError(TAG, "loadHomeBackground", e);
		}
	}


}
