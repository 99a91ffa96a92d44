/*
 * Shows the saved browser bookmarks as a list. onCreateView reads the stored bookmark string from
 * DataContext and splits it into entries on Constants.WebListSep, then splits each entry into name
 * and URL on Constants.WebPairSep. It binds the entries that have a URL to BookmarkAdapter. The
 * adapter reports row clicks to onUrlClick, which hands the link to the host activity's
 * onBookmarkClick. onAttach demands that the host implement onBookmarkRequestListener, so the
 * callback is set before any row can be clicked.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.common.Bookmark;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.controller.BookmarkAdapter;
import com.norledex.mdm.controller.onBrowserRowClickListener;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookmarks extends Fragment implements onBrowserRowClickListener{
    final public static String TAG = "FragmentBookmarks";
    private Fragment frag = null;    
    /**
     * Per-instance view and context, set on each onCreateView.
     */
    private View view = null;
    private Context context = null;
    private DataContext objDC = null;
    private ListView mBookmarkList = null;
    private List<Bookmark> mBookmarkListItems = null;
    private BookmarkAdapter listAdapter = null;


    public interface onBookmarkRequestListener 
    {
        public void onBookmarkClick(String link);
    }
    /**
     * Non-null once onAttach has returned, since onAttach throws for any host without the
     * interface.
     */
    private onBookmarkRequestListener mRequestCallbacks;

    @Override
    public void onAttach(Activity activity) 
    {
		Utils.Log(TAG, " onAttach");
        super.onAttach(activity);
   
        if (!(activity instanceof onBookmarkRequestListener)) 
        {
            // Throwing here makes a wrong host fail at attach time rather than on the first
            // bookmark click.
            throw new IllegalStateException("Activity must implement the onBookmarkRequestListener interface.");
        } 
        else
        {    
        	mRequestCallbacks = (onBookmarkRequestListener) activity;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	try {

			frag = this;
			context = getActivity();
			objDC = new DataContext();

	        try {
				Utils.Log(TAG, " FragmentBookmarks onCreate ");
				if (frag.getArguments() != null) {
					Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
				}
	        } catch (Exception e) {
	            Utils.LogError(TAG, "onCreateView", e);
	        }
	        
			view = inflater.inflate(R.layout.tabbookmarks, container, false);
	        mBookmarkList = (ListView) view.findViewById(R.id.boookmarksList);
	        mBookmarkListItems = new ArrayList<Bookmark>();
	        String BookmarkList = Utils.cStr( objDC.getPS(BrowserSPConstants.Bookmarks) );

           	// String.split treats the separator as a regular expression and drops trailing empty
           	// strings, so a stored string ending in the list separator gives no final blank entry.
           	String [] BookmarkArray = BookmarkList.split(Constants.WebListSep);
           	for(int i =0; i<BookmarkArray.length; i++ )
   		   	{
   		   		String strTemp = Utils.cStr( BookmarkArray[i]);
   		   		// Blank entries, such as the empty first element produced by a leading separator,
   		   		// are skipped.
   		   		if (!strTemp.equals(""))
   		   		{
   		   			String Items= Utils.cStr(BookmarkArray[i]);
   		   			String strBookmark =""; String strUrl="";
   		   			String [] sBookmark = Items.split(Constants.WebPairSep);
   		   			
   		   			// An entry with a name part and a URL part becomes a Bookmark of both; an
   		   			// entry holding only a name leaves sBookmark with length 1 and strUrl empty.
   		   			strBookmark = Utils.cStr(sBookmark[0]); // name
   		   			
   		   			if (sBookmark.length > 1) {
   		   				strUrl = Utils.cStr(sBookmark[1]); // url
   		   			}

   		   			// Only entries with a URL are listed; the name may be empty.
   		   			if (!strUrl.equals(""))
   		   			{
   		   				mBookmarkListItems.add(new Bookmark(strBookmark, strUrl));
   		   			}
   		   		}
   		   	}

   		   	// Passing this makes the adapter's row clicks arrive at onUrlClick.
   		   	listAdapter = new BookmarkAdapter(context, R.layout.rowbookmark, mBookmarkListItems, this);
           	mBookmarkList.setAdapter(listAdapter);
           	
        } catch (Exception e) {
            // Any failure is logged and the fragment still returns the view field, which is null
            // if inflation never succeeded.
            Utils.LogError(TAG, "onCreateView", e);
        }
	        
        return view;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }    	
 
    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);

    }
    
	@Override
	public void onUrlClick(String link) {
        // Forwards the link unchanged; the host decides what loading it means.
        mRequestCallbacks.onBookmarkClick(link);
	}
}
