/*
 * Renders catalog items, apps or documents, as rows with an icon, name, category, version, badges
 * and Download/View/Update/Delete actions. One row at a time can expand a detail panel. getView
 * binds each row from the Vector and wires the action texts to the onRowActionListener callbacks,
 * which fire only while the text is enabled. The expanded item's name is kept in mExpandedContent
 * so a rebind can reopen it. onRowClick, expandRow and collapseRow move the expansion between rows
 * and report the new name, or an empty string, through onRowExpanded.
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
import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.presentation.ui.Animations;
import com.norledex.mdm.presentation.ui.Images;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.util.Utils;

import java.util.Vector;

public class ContentCategoryListAdaper extends ArrayAdapter<CatalogItem> {
	private String TAG = "AMTELMDM_ContentCategoryListAdaper";
	Context mContext= null;
	private int mRowLayoutID = 0;
	private onRowActionListener mRowCallbacks;
	/**
	 * Name of the item whose details are open. It is compared with getAppName on each bind and
	 * reset to "" when the user collapses the open row.
	 */
	private String mExpandedContent = "";
	Vector<CatalogItem> mObjects;
	/**
	 * The detail panel and toggle text that were expanded last, so a click on another row can
	 * collapse them first without raising an event.
	 */
	private View mExpandedContentRow=null;
	private TextView mExpandedContentRowTextView=null;

	public ContentCategoryListAdaper(Context context, int rowLayoutID, Vector<CatalogItem> objects, onRowActionListener callbacks,String expandedContent) {
		super(context, rowLayoutID, objects);
		mContext = context;
		mObjects = objects;
		mRowLayoutID = rowLayoutID;
		mRowCallbacks = callbacks;
		mExpandedContent = expandedContent;
	}
	
	/**
	 * Falls back to the default row layout when the constructor received zero or a negative ID.
	 */
	private int GetRowLayoutID() {
		if(mRowLayoutID > 0) {
			return mRowLayoutID;
		}
		return R.layout.rowcontentcategory;
	}
	
	@Override
	public View getView(int rowPosition, View rowConvertView, ViewGroup parent) {
		View rowView = rowConvertView;
		try {
			if(rowView == null) {
				// Only a fresh row is inflated here. Every view below is reset on each bind,
				// because recycled rows keep the state of the item they showed before.
				rowView = LayoutInflater.from(mContext).inflate(GetRowLayoutID(), parent,false);
			}
			
			final CatalogItem content = mObjects.elementAt(rowPosition);
			TextView title = (TextView)rowView.findViewById(R.id.txtTitle);
			title.setText(Text.getClippedText(content.getAppName()));
			
			ImageView imgIcon = (ImageView)rowView.findViewById(R.id.imgIcon);
			// Apps carry their icon as a stream from the item; documents get a drawable that
			// Images picks from the app identifier.
			if(content.IsApp()){
				Drawable image=Images.loadImageFromStream(content.getImage());
				imgIcon.setImageDrawable(image);
			}else{
				imgIcon.setImageResource(Images.GetContentDocImage(content.getAppIdentifier()));
			}
			
			TextView category = (TextView)rowView.findViewById(R.id.txtCategory);
			category.setText(content.getAppCategory());
			
			TextView version = (TextView)rowView.findViewById(R.id.txtVersion);
			version.setText("Version: "+content.getAppVersion());
			
			ImageView imgMandatory = (ImageView)rowView.findViewById(R.id.imgMandatory);
			if(Utils.cBool(content.getIsMandatory())){
				imgMandatory.setVisibility(View.VISIBLE);
			}else{
				imgMandatory.setVisibility(View.GONE);
			}
			
			ImageView imgSavedContent = (ImageView)rowView.findViewById(R.id.imgSavedContent);
			TextView txtDownload = (TextView)rowView.findViewById(R.id.txtDownload);
			TextView txtView = (TextView)rowView.findViewById(R.id.txtView);
			TextView txtUpdate = (TextView)rowView.findViewById(R.id.txtUpdate);
			TextView txtDelete = (TextView)rowView.findViewById(R.id.txtDelete);
			// The first bind stores the layout's own Download and Delete labels in the tags. A row
			// that showed Install/Uninstall for an app can then get them back when it is reused
			// for a document.
			if(txtDownload.getTag() == null) txtDownload.setTag(txtDownload.getText());
			if(txtDelete.getTag() == null) txtDelete.setTag(txtDelete.getText());
			
			// Installed items can be viewed and deleted but not downloaded again. For apps, Delete
			// (shown as Uninstall) is enabled only when getShowUninstall converts to true.
			if(content.isCatalogInstalled("")){
				imgSavedContent.setVisibility(View.VISIBLE);
				txtDownload.setEnabled(false);
				txtView.setEnabled(true);
				txtDelete.setEnabled(true);
				if(content.IsApp()){
					if(Utils.cBool(content.getShowUninstall())){
						txtDelete.setEnabled(true);
					}else{
						txtDelete.setEnabled(false);
					}
				}
			}else{
				imgSavedContent.setVisibility(View.GONE);
				txtDownload.setEnabled(true);
				txtView.setEnabled(false);
				txtDelete.setEnabled(false);
			}
			
			ImageView imgVersionUpdate = (ImageView)rowView.findViewById(R.id.imgVersionUpdate);
			if(content.IsCatalogItemUpdateAvailable()){
				imgVersionUpdate.setVisibility(View.VISIBLE);
				txtUpdate.setEnabled(true);
			}else{
				imgVersionUpdate.setVisibility(View.GONE);
				txtUpdate.setEnabled(false);
			}
			// Apps have no View action, so it is hidden and their labels become Install and
			// Uninstall.
			if(content.IsApp()){
				txtDownload.setText(Text.getResourceText(R.string.install));
				txtView.setVisibility(View.GONE);
				txtDelete.setText(Text.getResourceText(R.string.uninstall));
			}else{
				txtDownload.setText((CharSequence)txtDownload.getTag());
				txtView.setVisibility(View.VISIBLE);
				txtDelete.setText((CharSequence)txtDelete.getTag());
			}
			
			TextView shortDesc = (TextView)rowView.findViewById(R.id.txtShortDescription);
			shortDesc.setText(content.getAppShortInfo());
			
			TextView longDec = (TextView)rowView.findViewById(R.id.txtLongDescription);
			longDec.setText(content.getAppLongInfo());
			
			final RelativeLayout detailDescription = (RelativeLayout)rowView.findViewById(R.id.detailDescription);
			// Every row starts collapsed. Only the item whose app name equals mExpandedContent is
			// reopened below, with raiseEvent false so a rebind does not fire onRowExpanded again.
			detailDescription.setVisibility(View.GONE);
			// The item name is stored on the panel under the docname key, so onRowClick can read
			// it back from the view alone.
			detailDescription.setTag(R.string.docname, content.getAppName());
			
			final TextView details = (TextView)rowView.findViewById(R.id.details);
			if(details != null) {
				details.setCompoundDrawablesWithIntrinsicBounds(Utils.GetContext(null).getResources().getDrawable(R.drawable.more), null, null, null);
			}
			
			if(content.getAppName().equals(mExpandedContent)) {
				expandRow(detailDescription,details,content.getAppName(),false);
			}
			
			// Swallow clicks on the details area so they do not toggle the row
			detailDescription.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			RelativeLayout rowContainer = (RelativeLayout)rowView.findViewById(R.id.layoutRow);
			rowContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onRowClick(detailDescription, details);
				}
			});
			
			// Each action runs its callback only while its text is enabled, so the enable state
			// set above gates every action.
			txtDownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.isEnabled()) mRowCallbacks.onDownloadClick(content);
				}
			});
			
			txtView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.isEnabled()) mRowCallbacks.onViewClick(content);
				}
			});
			
			txtUpdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.isEnabled()) mRowCallbacks.onUpdateClick(content);
				}
			});
			
			txtDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v.isEnabled()) mRowCallbacks.onDeleteClick(content);
				}
			});
		} catch(Exception e) {
			Utils.LogError(TAG, "getView", e);
		}
		return rowView;
	}
	
	/**
	 * Shows a row's details and swaps the toggle icon to the less image. It always records the row
	 * as the open one; with raiseEvent it also stores the name and tells the listener. Binding
	 * calls it with false and clicks call it with true.
	 */
	private void expandRow(View detailDescription,TextView details,String docname, boolean raiseEvent) {
		// 0 = expand, animated over 300 ms
		Animations.animateView(detailDescription,0,300);
		Drawable less = Utils.GetContext(null).getResources().getDrawable(R.drawable.less);
		if(details != null) {
			details.setCompoundDrawablesWithIntrinsicBounds(less, null, null, null);
		}
		mExpandedContentRow = detailDescription;
		mExpandedContentRowTextView = details;
		if(raiseEvent) {
			mExpandedContent = docname;
			mRowCallbacks.onRowExpanded(docname);
		}
	}
	
	/**
	 * Hides a row's details and restores the more icon. Only with raiseEvent does it clear the
	 * stored open row and name and report "" to the listener. onRowClick passes false when it
	 * closes the previous row just before opening another, because the expand that follows reports
	 * the new name.
	 */
	private void collapseRow(View detailDescription,TextView details, boolean raiseEvent) {
		// 1 = collapse, animated over 300 ms
		Animations.animateView(detailDescription,1,300);
		Drawable more = Utils.GetContext(null).getResources().getDrawable(R.drawable.more);
		if(details != null) {
			details.setCompoundDrawablesWithIntrinsicBounds(more, null, null, null);
		}
		if(raiseEvent) {
			mExpandedContentRow = null;
			mExpandedContentRowTextView = null;
			mExpandedContent = "";
			mRowCallbacks.onRowExpanded("");
		}
	}
	
	/**
	 * Toggles a row: a visible panel collapses and raises an event. For a hidden panel, the
	 * previously opened one, if any, closes first without an event, then this row opens and is
	 * reported. Example: with A open, a tap on B collapses A silently, expands B, and the listener
	 * gets B's name.
	 */
	private void onRowClick(View detailDescription,TextView details) {
		if(detailDescription != null) {
			try {
				String docname = Utils.cStr(detailDescription.getTag(R.string.docname));
				if(detailDescription.getVisibility() == View.VISIBLE) {
					collapseRow(detailDescription, details,true);
				} else {
					if(mExpandedContentRow != null) {
						collapseRow(mExpandedContentRow, mExpandedContentRowTextView,false);
					}
					expandRow(detailDescription, details,docname,true);
				}
			}catch (Exception e) {
		    	Utils.LogError(TAG, "onRowClick", e);
		    }
		}
	}
}
