/*
 * Binds a list of Bookmark objects into rows that show a name and a URL. A tap on a row calls the
 * callback's onUrlClick with that row's URL. getView inflates a row only when the list offers no
 * recycled view. It caches the two TextViews in a holder kept as the row's tag, so later binds
 * skip the lookups.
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

public class BookmarkAdapter extends ArrayAdapter<Bookmark>  {
	Context context;
	private onBrowserRowClickListener mRowCallbacks;
	int layoutResID;
	List<Bookmark> bookmarkList;

	 public BookmarkAdapter(Context context, int layoutResourceID,List<Bookmark> objects,onBrowserRowClickListener callbacks) {
		 super(context, layoutResourceID, objects);
		 this.context = context;
		 bookmarkList=objects;
		 layoutResID=layoutResourceID;
		 mRowCallbacks = callbacks;
	 }
	
	 @Override
		public View getView(int rowPosition, View rowConvertView, ViewGroup parent) {
		 	View row = rowConvertView;
			BookmarkItemHolder holder = null;
			
			if(row == null) {
				// The context must be an Activity, because it is cast to one to get the inflater;
				// any other context throws ClassCastException here.
				LayoutInflater inflator = ((Activity)context).getLayoutInflater();
				holder = new BookmarkItemHolder();
				row=inflator.inflate(layoutResID, parent, false);
				holder.Name = (TextView)row.findViewById(R.id.txtName);
				holder.Url = (TextView)row.findViewById(R.id.txtUrl);
				row.setTag(holder);
			} else {
				holder = (BookmarkItemHolder)row.getTag();
			}
			
			final Bookmark bItem=bookmarkList.get(rowPosition);
			holder.Name.setText(bItem.getName());
			holder.Url.setText(bItem.getUrl());
			
			// A new listener is set on every bind, so a recycled row reports the URL of the
			// bookmark it now shows, not the one it showed before.
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mRowCallbacks.onUrlClick(bItem.getUrl());
				}
			});
			return row;
		}
	
	 private static class BookmarkItemHolder {
		 TextView Name;
		 TextView Url;
	 }
}
