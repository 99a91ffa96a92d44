/*
 * Shows app entries as list rows with install and uninstall actions and a collapsible detail area,
 * and reports actions through an onRowActionListener. getView binds each AppItem, enables actions
 * from the installed state, and re-expands the row whose app name matches mExpandedContent. A row
 * tap goes through onRowClick, which either collapses the open row or collapses the previously
 * open row and expands the tapped one. expandRow and collapseRow keep the open row's name and
 * views in fields, and report the name to the listener when told to.
 */
package com.norledex.mdm.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norledex.mdm.R;
import com.norledex.mdm.common.AppItem;
import com.norledex.mdm.presentation.ui.Animations;
import com.norledex.mdm.presentation.ui.ImageDownloader;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.util.Utils;

import java.util.Vector;

public class MktAppsCategoryListAdaper extends ArrayAdapter<AppItem>
{
	private String TAG = "MktAppsCategoryListAdaper";
	
	Context mContext = null;
	Vector<AppItem> mObjects;
	private onRowActionListener mRowCallbacks;
	private int mRowLayoutID = 0;
	/**
	 * Name of the app whose details are open, matched against each item's name in getView; it is
	 * set to empty when a row is collapsed by a tap.
	 */
	private String mExpandedContent = "";
	/**
	 * View and indicator text of the open detail area, used to collapse it when another row is
	 * expanded.
	 */
	private View mExpandedContentRow = null;
	private TextView mExpandedContentRowTextView = null;
	
	public MktAppsCategoryListAdaper(Context context, int layoutID, Vector<AppItem> objects, onRowActionListener callbacks, String expandedContent) {
		super(context, layoutID, objects);
		this.mContext = context;
		this.mObjects = objects;
		this.mRowLayoutID = layoutID;
		this.mRowCallbacks = callbacks;
		this.mExpandedContent = expandedContent;
	}

	/**
	 * Returns the constructor's layout, or R.layout.rowcontentcategory when that id is zero or
	 * negative.
	 */
	private int GetRowLayoutID()
	{
		if (mRowLayoutID > 0)
		{
			return mRowLayoutID;
		}
		else
		{
			return R.layout.rowcontentcategory;
		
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
			txtCatName.setText(Text.getClippedText(cont.getAppName()));						
			
			ImageView imgIcon = (ImageView )v.findViewById(R.id.imgIcon);
			
			// The icon is requested again on every bind, including for recycled views.
			new ImageDownloader().download(cont.getImageUrl(), imgIcon);
			
			TextView txtCategory = (TextView ) v.findViewById(R.id.txtCategory);				
			txtCategory.setText(cont.getAppCategory());
			
			TextView txtVersion = (TextView ) v.findViewById(R.id.txtVersion);
			txtVersion.setVisibility(View.GONE);
							
			ImageView imgMandatory = (ImageView ) v.findViewById(R.id.imgMandatory);
			if(Utils.cBool(cont.getIsMandatory()))
			{
				imgMandatory.setVisibility(View.VISIBLE);
			}
			else
			{
				imgMandatory.setVisibility(View.GONE);
			}
			
			ImageView imgSavedContent = (ImageView ) v.findViewById(R.id.imgSavedContent);
			TextView txtDownload = (TextView ) v.findViewById(R.id.txtDownload);
			TextView txtDelete = (TextView ) v.findViewById(R.id.txtDelete);
			TextView txtView = (TextView ) v.findViewById(R.id.txtView);
			TextView txtUpdate = (TextView ) v.findViewById(R.id.txtUpdate);
			
			txtView.setVisibility(View.GONE);
			txtUpdate.setVisibility(View.GONE);
			
			// Installed items show the saved marker and disable the install action; for apps,
			// uninstall is enabled only when getShowUninstall is true. Items that are not
			// installed get the reverse.
			if (cont.isAppInstalled("")){				
				imgSavedContent.setVisibility(View.VISIBLE);
				txtDownload.setEnabled(false);
				txtDelete.setEnabled(true);
				
				if(cont.IsApp()){
					if(Utils.cBool(cont.getShowUninstall())){
						txtDelete.setEnabled(true);
					}else{
						txtDelete.setEnabled(false);
					}
				}
				
			}else{
				imgSavedContent.setVisibility(View.GONE);
				txtDownload.setEnabled(true);
				txtDelete.setEnabled(false);
			}
		
			ImageView imgVersionUpdate = (ImageView ) v.findViewById(R.id.imgVersionUpdate);
			
			imgVersionUpdate.setVisibility(View.GONE);
			
			// Only apps get the install and uninstall labels.
			if(cont.IsApp()){
				txtDownload.setText(Text.getResourceText(R.string.install));
				txtDelete.setText(Text.getResourceText(R.string.uninstall));
			}
			
			TextView txtShortDescription = (TextView )v.findViewById(R.id.txtShortDescription);
			txtShortDescription.setVisibility(View.GONE);
			
			TextView txtLongDescription = (TextView )v.findViewById(R.id.txtLongDescription);
			txtLongDescription.setVisibility(View.GONE);
			
			final RelativeLayout detailDescription = (RelativeLayout) v.findViewById(R.id.detailDescription);
			// The detail area is hidden on every bind so that a recycled view does not keep
			// another item's expanded state; it is reopened only for the matching name.
			detailDescription.setVisibility(View.GONE);
			
			// The app name is stored on the detail area for onRowClick to read back.
			detailDescription.setTag(R.string.docname, cont.getAppName());
														
			final TextView details = (TextView) v.findViewById(R.id.details);
			
			if (cont.getAppName().equals(mExpandedContent))
			{
				// Re-expanding during binding passes false, so the listener is not notified again
				// and the stored name stays as it is.
				expandRow(detailDescription, details, cont.getAppName(), false);
			}		
			
			// Tapping inside the detail area does nothing.
			detailDescription.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) 
				{						
				}
	        });
			
			RelativeLayout layoutRow = (RelativeLayout) v.findViewById(R.id.layoutRow);
			layoutRow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					onRowClick(detailDescription, details);	
					
				}
	        });
			
			txtDownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The enabled flags set above decide whether a tap reaches the listener.
					if (v.isEnabled())
					{
						mRowCallbacks.onDownloadClick(cont);
					}
				}
			});
			
			txtDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.isEnabled())
					{
						mRowCallbacks.onDeleteClick(cont);
					}
				}
			});
			
		}
		catch (Exception ex)
		{
			Utils.LogError(TAG, "getView", ex);
		}
		
		return v;

	}
	
	/**
	 * Animates the detail area to visible over 300ms, swaps the indicator to the less drawable and
	 * records this row as the open one. With callback true it also stores the name and notifies
	 * the listener.
	 */
	private void expandRow(View detailDescription, TextView details, String tag, boolean callback)
	{
		Animations.animateView(detailDescription, View.VISIBLE, 300);			
		
		Drawable imgLess = Utils.GetContext(null).getResources().getDrawable(R.drawable.less);				
		if (details != null)
		{
			details.setCompoundDrawablesWithIntrinsicBounds(imgLess, null, null, null);
		}		
		
		mExpandedContentRow = detailDescription;
		mExpandedContentRowTextView = details;
				
		if (callback)
		{
			mExpandedContent = tag;
			mRowCallbacks.onRowExpanded(tag);
		}	
	}
	
	/**
	 * Animates the detail area and sets the more drawable. Only with callback true are the stored
	 * row, text view and name cleared and an empty name reported.
	 */
	private void collapseRow(View detailDescription, TextView details, boolean callback)
	{
		Animations.animateView(detailDescription, 1, 300);							
		Drawable imgLess = Utils.GetContext(null).getResources().getDrawable(R.drawable.more);				
		if (details != null)
		{
			details.setCompoundDrawablesWithIntrinsicBounds(imgLess, null, null, null);
		}	
		
		if (callback)
		{
			mExpandedContentRow = null;
			mExpandedContentRowTextView = null;
			mExpandedContent = "";
			mRowCallbacks.onRowExpanded("");
		}		
		
	}
	
	private void onRowClick(View detailDescription, TextView details)
	{
		try
		{
			if(detailDescription == null)
			{
				return;
			}
			
			String strDocName = Utils.cStr(detailDescription.getTag(R.string.docname));			
			// A visible detail area means the tapped row is the open one, so it closes with
			// notification.
			if (detailDescription.getVisibility() == View.VISIBLE)
			{				
				collapseRow(detailDescription, details, true);
			}
			else
			{					
				//collapse the already expended row
				if (mExpandedContentRow != null)
				{
					// The previously open row closes silently, because expandRow immediately
					// records and reports the new one.
					collapseRow(mExpandedContentRow, mExpandedContentRowTextView, false);
				}															
				expandRow(detailDescription, details, strDocName, true);
			}
			
		}
		catch (Exception ex)
		{
			Utils.LogError(TAG, "onRowClick", ex);
		}
	}


}
