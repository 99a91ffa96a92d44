/*
 * Shows a menu of labels from one String array and tags each row and its label with the code at
 * the same position in a parallel array. The row count comes from the display array, so the codes
 * array must be at least as long. The row whose code is "rtum" is greyed out when DataContext's
 * IsRTUMEnabled returns false.
 */
package com.norledex.mdm.controller;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.util.Utils;

public class CustomArrayAdapter extends ArrayAdapter<String> {
	private String TAG = "AMTELMDM_CustomArrayAdapter";
	Context mContext= null;
	String[] mCodes;
	String[] mDisplayObjects;
	boolean mUseFragments = false;
	private int mRowLayoutID = 0;
	
	public CustomArrayAdapter(Context context, int rowLayoutID, String[] codes,String[] displayobjects,boolean usefragments) {
		super(context, rowLayoutID, displayobjects);
		mContext = context;
		mCodes = codes;
		mDisplayObjects = displayobjects;
		mRowLayoutID = rowLayoutID;
		mUseFragments = usefragments;
	}
	
	/**
	 * Defaults to the standard row layout when the given ID is zero or negative.
	 */
	private int GetRowLayoutID() {
		if(mRowLayoutID > 0) {
			return mRowLayoutID;
		}
		return R.layout.row;
	}
	
	@Override
	public View getView(int rowPosition, View rowConvertView, ViewGroup parent) {
		View rowView = rowConvertView;
		try {
			if(rowView == null) {
				rowView = LayoutInflater.from(mContext).inflate(GetRowLayoutID(), parent,false);
			}
			rowView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			rowView.setBackgroundResource(R.drawable.list_item_bg_selector);
			TextView label = (TextView)rowView.findViewById(R.id.label);
			// The label's original colors are saved on the first bind and reapplied every time. A
			// row greyed out for rtum therefore returns to normal when it is reused for another
			// code.
			if(label.getTag(R.id.label) == null) {
				label.setTag(R.id.label, label.getTextColors());
			}
			label.setTextColor((ColorStateList)label.getTag(R.id.label));
			String code = Utils.cStr(mCodes[rowPosition]);
			label.setText(Utils.cStr(mDisplayObjects[rowPosition]));
			label.setTag(R.string.category, code);
			rowView.setTag(R.string.category, code);
			if(code.equals("rtum")) {
				DataContext dc = new DataContext();
				if(!dc.IsRTUMEnabled()) {
					label.setTextColor(label.getResources().getColor(R.color.lightgraytextcolor));
				}
			}
		} catch(Exception e) {
			Utils.LogError(TAG, "getView", e);
		}
		return rowView;
	}
}
