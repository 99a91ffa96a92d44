package com.norledex.mdm.presentation.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.util.Utils;

/**
 * Applies the stored branding colours to the action bar: the header background (also under the
 * tabs) and the title colour. The title text is left to the caller; an empty setting keeps the
 * theme's look.
 */
public class CustomHeader
{
	private static final String TAG = " CustomHeader ";

	public static void loadTitlebar(AppCompatActivity activity)
	{
		try
		{
			ActionBar bar = activity.getSupportActionBar();
			if (bar == null)
				return;
			DataContext dc = new DataContext();
			String bgColor = Utils.cStr(dc.getPS(CustomBrandingSPConstants.HomeHeaderBGColor));
			String color = Utils.cStr(dc.getPS(CustomBrandingSPConstants.HomeHeaderColor));
			if (!bgColor.equals(""))
			{
				bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
				bar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor(bgColor)));
			}
			// AppCompat's action bar is a Toolbar with the id action_bar.
			View toolbar = activity.findViewById(R.id.action_bar);
			if (!color.equals("") && toolbar instanceof Toolbar)
				((Toolbar) toolbar).setTitleTextColor(Color.parseColor(color));
		} catch (Exception ex)
		{
			Utils.LogError(TAG, "loadTitlebar", ex);
		}
	}
}
