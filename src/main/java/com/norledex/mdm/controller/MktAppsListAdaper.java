/*
 * Lists app categories as rows that show a folder icon, the name and an item count, and passes a
 * row tap to the onRowActionListener with that row's AppItem. The count comes from getAppCategory,
 * which this adapter reads as a number.
 */
package com.norledex.mdm.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norledex.mdm.R;
import com.norledex.mdm.common.AppItem;
import com.norledex.mdm.util.Utils;

import java.util.Vector;

public class MktAppsListAdaper extends ArrayAdapter<AppItem>
{
	private String TAG = "MktAppsListAdaper";
	
	Context mContext = null;
	Vector<AppItem> mObjects;
	private onRowActionListener mRowCallbacks;
	private int mRowLayoutID = 0;
	
	public MktAppsListAdaper(Context context, int layoutID, Vector<AppItem> objects, onRowActionListener callbacks) {
		super(context, layoutID, objects);
		this.mContext = context;
		this.mObjects = objects;
		this.mRowLayoutID = layoutID;
		this.mRowCallbacks = callbacks;
	}

	/**
	 * Returns the constructor's layout, or R.layout.rowcontent when that id is zero or negative.
	 */
	private int GetRowLayoutID()
	{
		if (mRowLayoutID > 0)
		{
			return mRowLayoutID;
		}
		else
		{
			return R.layout.rowcontent;
		
		}
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent)
	{	
		// assign the view we are converting to a local variable
		View v = convertView;

		try
		{
			// first check to see if the view is null. if so, we have to inflate it.
			// to inflate it basically means to render, or show, the view.
			if (v == null)
			{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				v = inflater.inflate(GetRowLayoutID(), parent, false);
			}

			final AppItem cont = mObjects.elementAt(position);

			TextView txtCatName = (TextView) v.findViewById(R.id.txtTitle);
			txtCatName.setText(cont.getAppName());						
			
			ImageView imgIcon = (ImageView )v.findViewById(R.id.imgIcon);
			
			// Six fixed names get a yellow folder and a bold title, and every other name gets a
			// blue folder and a normal title. Both branches set the typeface because recycled
			// views keep the previous one.
			if (cont.getAppName().equals("All Categories") || cont.getAppName().equals("Saved") || 
					cont.getAppName().equals("Installed") || cont.getAppName().equals("Mandatory") ||
					cont.getAppName().equals("Pending") || cont.getAppName().equals("Updates"))
			{
				imgIcon.setImageResource(R.drawable.yellow_folder);
				txtCatName.setTypeface(null, Typeface.BOLD);
					
			}
			else
			{
				imgIcon.setImageResource(R.drawable.blue_folder);
				txtCatName.setTypeface(null, Typeface.NORMAL);
			}
							
			TextView txtCategory = (TextView ) v.findViewById(R.id.txtCount);				
			// The singular label is used only when the value parses to 1, so "1" shows "1 Item"
			// and "4" shows "4 Items".
			if (Utils.cInt(cont.getAppCategory()) == 1)
			{
				txtCategory.setText(cont.getAppCategory() + " Item");
			}
			else	
			{
				txtCategory.setText(cont.getAppCategory() + " Items");
			}
			
			// The listener is replaced on every bind, so a recycled row reports its current item.
			v.setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v) {

					mRowCallbacks.onRowClick(cont);
					
		        }
		    });
			
		}
		catch (Exception ex)
		{
			Utils.LogError(TAG, "getView", ex);
		}
		
		return v;

	}
	
}
