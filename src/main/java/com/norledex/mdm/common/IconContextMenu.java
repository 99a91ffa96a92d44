/*
 * Shows a list dialog whose rows pair text with an optional drawable, and reports the chosen row
 * to a listener. The constructor creates an adapter, and each addItem call wraps a title, an image
 * resource and a tag in an IconContextMenuItem appended to the adapter's list. createMenu then
 * builds an AlertDialog with a custom title row, an icon plus a shortened title, or a plain title
 * if that fails, and binds the adapter. A tap looks the row up by position and calls the string or
 * int overload of the click listener. Cancelling the dialog dismisses it through the parent
 * activity by its dialog id and then finishes that activity.
 */
package com.norledex.mdm.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;

public class IconContextMenu implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
	
	private final static String TAG = "AMTELMDM_IconContextMenu"; 
	
	/**
	 * LIST_PREFERED_HEIGHT goes straight to setMinHeight as pixels, while the two padding values
	 * are treated as dp and converted by UI.dpToPx. All three are read only when getView inflates
	 * a new row.
	 */
	private int LIST_PREFERED_HEIGHT = 50;
    private int LIST_PADDING = 20;
    private int LIST_COMPOUND_PADDING = 20;
    private String mFrom = "";
    
    /**
     * Only one overload is called per tap: the string one when the item's string tag is non-empty,
     * the int one otherwise.
     */
    public interface IconContextMenuOnClickListener {
    	public void onClick(int menuId);
    	public void onClick(String menuId);
    }
    
    public interface IconContextMenuOnImageClickListener {
    	public void onClick(int menuId);
    }
    
    /**
     * Holds the menu rows in mItems, so a row's list position is the order in which its item was
     * added.
     */
    public class IconMenuAdapter extends BaseAdapter {
        
    	private Context context = null;
    	/**
    	 * Matched case-insensitively in getView against "top", "bottom" and "right"; any other
    	 * value puts the image on the left.
    	 */
    	private String mImagePosition = "";
    	
    	public IconMenuAdapter(Context context, String imagePosition) {
            super();
            this.context = context;
            this.mImagePosition = imagePosition;
        }
        
        public void addItem(IconContextMenuItem item) {
            mItems.add(item);
        }
        
        public void setImagePosition(String imagePosition) {
        	this.mImagePosition = imagePosition;
        }
        
        public void clear() {
        	mItems.clear();
        }
        
        public void removeItem(IconContextMenuItem item) {
        	mItems.remove(item);
        }
        
        public void removeItemAtIndex(int index) {
        	mItems.remove(index);
        }
 
        public int getCount() {
            return mItems.size();
        }
 
        public Object getItem(int position) {
            return mItems.get(position);
        }
 
        /**
         * String-tagged items return 0 here, because their constructor sets actionTag to 0. Any
         * failure, such as an out-of-range position, is logged and also yields 0.
         */
        public long getItemId(int position) {
        	try {
        		IconContextMenuItem item = (IconContextMenuItem)getItem(position);
        		return item.actionTag;
        	} catch (Exception ex) {
        		Utils.LogError(TAG, "IconMenu getItemId", ex);
        		return 0;
        	}
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
           
        	IconContextMenuItem item = (IconContextMenuItem)getItem(position);
           
            // The setup below runs only for a new view, so a recycled row keeps the size, padding
            // and minimum height it was created with, even after SetListPadding changes them.
            if (convertView == null) {
            	TextView textView = new TextView(context);
            	convertView = textView;
                
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,Text.getFontSize_normal(context));
                
                Resources.Theme theme = context.getTheme();
                TypedValue textColor = new TypedValue();
                textView.setMinHeight(LIST_PREFERED_HEIGHT);
                // Applies the theme's inverse medium text style only when the attribute resolves;
                // otherwise the TextView keeps its defaults.
                if (theme.resolveAttribute(android.R.attr.textAppearanceMediumInverse, textColor, true)) {
                    textView.setTextAppearance(context, textColor.resourceId);
                }
                textView.setPadding(UI.dpToPx(LIST_PADDING, context), UI.dpToPx(5, context), UI.dpToPx(LIST_PADDING, context), UI.dpToPx(5, context));
                textView.setCompoundDrawablePadding(UI.dpToPx(LIST_COMPOUND_PADDING, context));
            }
             
            // Text, tag and drawable are set on every bind, because a recycled view may still
            // carry another item's values.
            TextView textView = (TextView) convertView;
            textView.setTag(item);
            textView.setText(item.text);
            
            // A null mImagePosition makes equalsIgnoreCase throw; the catch then falls back to a
            // left-side image and logs the error.
            try {
	            if (mImagePosition.equalsIgnoreCase("top")) {
	            	textView.setCompoundDrawablesWithIntrinsicBounds(null, item.image, null, null);
	            } else if (mImagePosition.equalsIgnoreCase("bottom")) {
	            	textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, item.image);
	            } else if (mImagePosition.equalsIgnoreCase("right")) {
	            	textView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.image, null);
	            } else {
	            	textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
	            }
            } catch (Exception ex) {
            	textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
            	Utils.LogError(TAG, "IconMenu addimage", ex);
            }
            return textView;
        }
        
        private float toPixel(Resources res, int dips) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, res.getDisplayMetrics());
        }
        
        private ArrayList<IconContextMenuItem> mItems = new ArrayList<IconContextMenuItem>();
    }
    
    /**
     * Carries the display text, an optional drawable and either an int or a string action tag,
     * which decides the listener overload on click.
     */
    protected class IconContextMenuItem {
    	
    	public IconContextMenuItem(Resources res, int titleID, int imageID, int actionTag) {
    		this.text = res.getString(titleID);
    		// An imageID of -1 means no image; any other value is loaded with getDrawable.
    		if (imageID != -1) {
    			this.image = res.getDrawable(imageID);
    		} else {
    			this.image = null;
    		}
    		this.actionTag = actionTag;
    		this.actionTagString = null;
    	}
    	
    	public IconContextMenuItem(Resources res, CharSequence title, int imageID, int actionTag) {
    		this.text = title;
    		if (imageID != -1) {
    			this.image = res.getDrawable(imageID);
    		} else {
    			this.image = null;
    		}
    		this.actionTag = actionTag;
    		this.actionTagString = null;
    	}
    	
    	public IconContextMenuItem(Resources res, CharSequence title, int imageID, String actionTag) {
    		this.text = title;
    		if (imageID != -1) {
    			this.image = res.getDrawable(imageID);
    		} else {
    			this.image = null;
    		}
    		// The int tag is forced to 0, so clicks on this item go through the string overload as
    		// long as the string is non-empty.
    		this.actionTag = 0;
    		this.actionTagString = actionTag;
    	}
    	
    	public final CharSequence text;
    	public final Drawable image;
    	public final int actionTag;
    	public final String actionTagString;
    }
    
    /**
     * Field initializers run before this body, so ListItemImagePosition is already "left" when the
     * adapter is created, and the null initializer of menuAdapter does not overwrite it.
     */
    public IconContextMenu(String from, Activity activity, int id) {
    	parentActivity = activity;
    	dialogId = id;
    	mFrom = Utils.cStr(from);
    	this.menuAdapter = new IconMenuAdapter(parentActivity, ListItemImagePosition);
    }
    
    private IconMenuAdapter menuAdapter = null;
    private Activity parentActivity = null;
    private int dialogId = 0;
    private String ListItemImagePosition = "left"; //top, bottom, right, left
    
    /**
     * Only rows inflated after this call use the new values, since getView reads them when it
     * creates a view.
     */
    public void SetListPadding(int listPreferredHeight, int listPadding, int listCompoundPadding) {
    	LIST_PREFERED_HEIGHT = listPreferredHeight;
    	LIST_PADDING = listPadding;
    	LIST_COMPOUND_PADDING = listCompoundPadding; 
    }
    
    public void setMenuAdapter(IconMenuAdapter menuAdapter) {
    	this.menuAdapter = menuAdapter;
    }
    
    public IconMenuAdapter getMenuAdapter() {
    	return menuAdapter;
    }
    
    /**
     * Items show in the order they are added; their position is later used to find the tapped
     * item.
     */
    public void addItem(Resources res, CharSequence title, int imageID, int actionTag) {
    	this.menuAdapter.addItem(new IconContextMenuItem(res, title, imageID, actionTag));
	}
    
    public void addItem(Resources res, CharSequence title, int imageID, String actionTag) {
    	this.menuAdapter.addItem(new IconContextMenuItem(res, title, imageID, actionTag));
	}
	
	public void addItem(Resources res, int titleID, int imageID, int actionTag) {
		this.menuAdapter.addItem(new IconContextMenuItem(res, titleID, imageID, actionTag));
	}
	
	public void setOnClickListener(IconContextMenuOnClickListener listener) {
		clickHandler = listener;
	}
	
	public void setOnImageClickListener(IconContextMenuOnImageClickListener listener) {
		clickImageHandler = listener;
	}
	
	private IconContextMenuOnClickListener clickHandler = null;
	private IconContextMenuOnImageClickListener clickImageHandler = null;
	
	
	/**
	 * An icon_resource of 0 or less sets no icon in either the builder or the custom title.
	 * imagePosition is stored both here and in the adapter, so rows bound afterwards use it.
	 */
	public Dialog createMenu(String menuTitle, int icon_resource, String imagePosition) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parentActivity, R.style.AppBaseTheme));
		
		if (icon_resource > 0)
			builder.setIcon(icon_resource);
		
		this.ListItemImagePosition = imagePosition;
		this.menuAdapter.setImagePosition(imagePosition);
		
		boolean CustomTitleSet = false;
		
		Utils.Log(TAG, "createMenu Title = " + menuTitle);
		
    	Utils.Log(TAG, "createMenu custom heading ");
    	// Any exception while building the custom title, including a null menuTitle, is logged and
    	// leaves CustomTitleSet false, so the plain title below is used.
    	try
    	{
	    		Context context = Utils.GetContext(null);

	    		LinearLayout layout = new LinearLayout(context);
	    		
	    		// Weights share the title row: 0.1 for the icon and 0.8 for the title text.
	    		TableRow.LayoutParams layoutparams2 = new TableRow.LayoutParams
	    		        (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.8f);
	    	    layoutparams2.gravity=Gravity.CENTER_VERTICAL;
	    	    
	    	    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams
	    		        (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.1f);
	    	    layoutParams.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
	    	    
	    	    	TableRow.LayoutParams layoutparams3 = new TableRow.LayoutParams
	    		        (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT,0.1f); 
	    	    	layoutparams3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	    	    	
	    		TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT);
		    		params2.gravity=Gravity.CENTER_VERTICAL;
	   
	    		layout.setLayoutParams(params2);
	    		layout.setBackgroundColor(Color.TRANSPARENT);
	    		ImageView edit = new ImageView(context);
	    		edit.setLayoutParams(layoutParams);
	    		edit.setMaxWidth(UI.dpToPx(32, context));
	    		edit.setPadding(3, 4, 3, 4);
	    		Resources res = context.getResources();
	    		if(icon_resource > 0)
	    		{
	    			Drawable img = res.getDrawable(icon_resource);
	    			edit.setImageDrawable(img);
	    		}
	    		layout.addView(edit);
	    		
	    		// Titles longer than 21 characters keep their first 20 plus "..": a 25-character
	    		// title becomes 22 characters, while one of exactly 21 stays as is.
	    		if(menuTitle.length()>21) // check title length
	    		{
	    			menuTitle = menuTitle.substring(0,20) + "..";
	    		}
	    		
	
	   		     TextView textView  = new TextView(context);
		     		textView.setText(menuTitle);
		     		textView.setLayoutParams(layoutparams2);
		     		textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,Text.getFontSize_large(context));
		     		textView.setPadding(4, UI.dpToPx(8, parentActivity), 4, UI.dpToPx(8,  parentActivity));
		     		textView.setTextColor(textView.getResources().getColor(R.color.bluetitletextcolor));
	     		
	   		     layout.addView(textView);

	    	   		 builder.setCustomTitle(layout);

	   		     CustomTitleSet = true;
	    }catch(Exception ex)
	    {
			Utils.LogError(TAG, "createMenu Title",ex);
		}
    	// Reached with CustomTitleSet still false only when building the custom title threw.
    	if(!CustomTitleSet)
    		builder.setTitle(menuTitle);

		Utils.Log(TAG, "createMenu builder  ");
		builder.setInverseBackgroundForced(true);
		
		// The clicked index is the adapter position; when Utils.cStr of the string tag is
		// non-empty that tag is sent, else the int tag. Nothing is reported without a listener,
		// and exceptions are logged rather than thrown.
		builder.setAdapter(this.menuAdapter, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	try {
		    		
		    		IconContextMenuItem menu = (IconContextMenuItem)menuAdapter.getItem(item);
		    		if (clickHandler != null) {
		    			if (!Utils.cStr(menu.actionTagString).equals("")) {
		    				clickHandler.onClick(menu.actionTagString);
		    			} else {
		    				clickHandler.onClick(menu.actionTag);
		    			}
		    		}
		    		
		    	} catch (Exception ex) {
		    		Utils.LogError(TAG, "MenuItem_Click", ex);
		    	}
		    }
		});
		
		// This object listens for both cancel and dismiss, but only cancel leads to cleanup;
		// onDismiss does nothing.
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(this);
		dialog.setOnDismissListener(this);
		return dialog;
	   
	}

	

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		menu_cleanup("cancel");
	}
	
	/**
	 * Dismisses the dialog registered under dialogId and then finishes the parent activity, so
	 * cancelling the menu also closes the activity showing it. Any exception is logged.
	 */
	private void menu_cleanup(String from) {
		
		try {
			Utils.Log(TAG, "menu_cleanup: from = " + Utils.cStr(from));
			if (this.parentActivity != null) {
				this.parentActivity.dismissDialog(dialogId);
			}
			this.parentActivity.finish();
			
		} catch (Exception ex) {
			Utils.LogError(TAG, "menu_cleanup", ex);
		}
	}
}
