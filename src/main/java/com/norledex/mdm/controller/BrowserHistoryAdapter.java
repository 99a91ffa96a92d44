/*
 * Shows browser history entries, held as Bookmark objects, as rows that display only the URL. A
 * tap on a row is passed to the callback's onUrlClick with that URL. Rows are inflated only when
 * none is recycled, and the single TextView is cached in a holder kept in the row's tag.
 */
package com.norledex.mdm.controller;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norledex.mdm.R;
import com.norledex.mdm.common.Bookmark;

import java.util.List;

public class BrowserHistoryAdapter extends ArrayAdapter<Bookmark>  {
	Context context;
	private onBrowserRowClickListener mRowCallbacks;
	int layoutResID;
	List<Bookmark> bookmarkList;

	 public BrowserHistoryAdapter(Context context, int layoutResourceID,List<Bookmark> objects,onBrowserRowClickListener callbacks) {
		 super(context, layoutResourceID, objects);
		 this.context = context;
		 bookmarkList=objects;
		 layoutResID=layoutResourceID;
		 mRowCallbacks = callbacks;
	 }
	
	 @Override
		public View getView(int rowPosition, View rowConvertView, ViewGroup parent) {
		 	View row = rowConvertView;
		 	BrowserHistoryItemHolder holder = null;
			
			if(row == null) {
				// The adapter must be built with an Activity context, because the context is cast
				// to Activity here; any other context throws ClassCastException.
				LayoutInflater inflator = ((Activity)context).getLayoutInflater();
				holder = new BrowserHistoryItemHolder();
				row=inflator.inflate(layoutResID, parent, false);
				holder.Url = (TextView)row.findViewById(R.id.txtUrl);
				row.setTag(holder);
			} else {
				holder = (BrowserHistoryItemHolder)row.getTag();
			}
			
			final Bookmark bItem=bookmarkList.get(rowPosition);
			holder.Url.setText(bItem.getUrl());
			
			// Setting the listener again on each bind keeps a reused row pointing at the entry it
			// currently shows.
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mRowCallbacks.onUrlClick(bItem.getUrl());
				}
			});
			return row;
		}
	
	 private static class BrowserHistoryItemHolder {
		 TextView Url;
	 }
}
