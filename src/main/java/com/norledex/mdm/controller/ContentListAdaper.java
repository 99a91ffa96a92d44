/*
 * Lists catalog folders, each a CatalogItem whose name is the folder title and whose category
 * field holds the item count. A tap on any row goes to the onRowActionListener's onRowClick.
 * getView inflates a row only when none is recycled, then binds the title, folder icon and count.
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
import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.util.Utils;

import java.util.Vector;

public class ContentListAdaper extends ArrayAdapter<CatalogItem> {
	private String TAG = "AMTELMDM_CustomListAdaper";
	Context mContext= null;
	private int mRowLayoutID = 0;
	private onRowActionListener mRowCallbacks;
	Vector<CatalogItem> mObjects;
	
	public ContentListAdaper(Context context, int rowLayoutID, Vector<CatalogItem> objects, onRowActionListener callbacks) {
		super(context, rowLayoutID, objects);
		mContext = context;
		mObjects = objects;
		mRowLayoutID = rowLayoutID;
		mRowCallbacks = callbacks;
	}
	
	/**
	 * Uses the default row layout when the constructor got zero or a negative ID.
	 */
	private int GetRowLayoutID() {
		if(mRowLayoutID > 0) {
			return mRowLayoutID;
		}
		return R.layout.rowcontent;
	}
	
	@Override
	public View getView(int rowPosition, View rowConvertView, ViewGroup parent) {
		View rowView = rowConvertView;
		try {
			if(rowView == null) {
				rowView = LayoutInflater.from(mContext).inflate(GetRowLayoutID(), parent,false);
			}
			
			final CatalogItem content = mObjects.elementAt(rowPosition);
			final TextView title = (TextView)rowView.findViewById(R.id.txtTitle);
			title.setText(content.getAppName());
			ImageView imgIcon = (ImageView)rowView.findViewById(R.id.imgIcon);
			// The six fixed folder names get a yellow icon and a bold title, and all others get
			// blue and normal. Both branches set both values, so a recycled row does not keep the
			// other style.
			if(content.getAppName().equals("All Categories") || content.getAppName().equals("Saved")
					|| content.getAppName().equals("Installed") || content.getAppName().equals("Mandatory")
					|| content.getAppName().equals("Pending")
					|| content.getAppName().equals("Updates")){
				imgIcon.setImageResource(R.drawable.yellow_folder);
				title.setTypeface(null, Typeface.BOLD);
			}else{
				imgIcon.setImageResource(R.drawable.blue_folder);
				title.setTypeface(null, Typeface.NORMAL);
			}
			TextView txtCount = (TextView)rowView.findViewById(R.id.txtCount);
			// The count is parsed with cInt only to choose the word: "1" gives "1 Item" and "5"
			// gives "5 Items".
			if(Utils.cInt(content.getAppCategory())==1){
				txtCount.setText(content.getAppCategory() + " Item");
			}else{
				txtCount.setText(content.getAppCategory() + " Items");
			}
				
			// The listener is set on every bind, so a reused row reports the folder it currently
			// shows.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRowCallbacks.onRowClick(content);
				}
			});
		} catch(Exception e) {
			Utils.LogError(TAG, "getView", e);
		}
		return rowView;
	}
}
