/*
 * Lists the browser history newest first, up to nHistoryMax slots, and offers a menu action to
 * clear it. BindList reads the stored history string, splits it on Constants.WebListSep and walks
 * it from the end. It wraps each non-empty URL in a Bookmark with an empty name, binds
 * BrowserHistoryAdapter and invalidates the options menu. onPrepareOptionsMenu then shows the
 * delete item only when the list has entries, and choosing it opens a confirmation dialog.
 * updateList re-runs BindList through a posted Runnable so the list can be rebuilt after the
 * stored history changes. Row clicks reach the host's onBookmarkClick, which onAttach requires the
 * activity to implement.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.common.Bookmark;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.constant.SP.Constants;
import com.norledex.mdm.controller.BrowserHistoryAdapter;
import com.norledex.mdm.controller.onBrowserRowClickListener;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentBrowserHistory extends Fragment implements onBrowserRowClickListener{
    final public static String TAG = "FragmentBrowserHistory";
    private Fragment frag = null;    
    private View view = null;
    private Context context = null;
    private Activity act = null;
    private DataContext objDC = null;
    private ListView mBookmarkList = null;
    private List<Bookmark> mBookmarkListItems = null;
    private BrowserHistoryAdapter listAdapter = null;
    /**
     * Limit on how many array slots, counted from the newest, BindList looks at; empty slots count
     * too.
     */
    private int 	nHistoryMax = 100;

    public interface onBookmarkRequestListener 
    {
        public void onBookmarkClick(String link);
    }
    private onBookmarkRequestListener mRequestCallbacks;

    @Override
    public void onAttach(Activity activity) 
    {
		Utils.Log(TAG, " onAttach");
        super.onAttach(activity);
   
        if (!(activity instanceof onBookmarkRequestListener)) 
        {
            throw new IllegalStateException("Activity must implement the onBookmarkRequestListener interface.");
        } 
        else
        {    
        	// Non-null once onAttach returns, because any other host makes it throw.
        	mRequestCallbacks = (onBookmarkRequestListener) activity;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        try {

			frag = this;
			context = getActivity();
			act = frag.getActivity();
			objDC = new DataContext();

			Utils.Log(TAG, " FragmentBrowserHistory onCreate ");
			if (frag.getArguments() != null) {
				Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
			}

			view = inflater.inflate(R.layout.tabbookmarks, container, false);
	        mBookmarkList = (ListView) view.findViewById(R.id.boookmarksList);
			BindList();
            // Needed so the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are called at
            // all.
            setHasOptionsMenu(true);
        } catch (Exception e) {
            Utils.LogError(TAG, "onCreateView", e);
        }
	        
        return view;
    }


    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bookmark, menu);
    }
	
	/**
	 * Reads mBookmarkListItems, so BindList must have run first; BindList's menu invalidation
	 * makes this run again after each rebind so the delete item follows the new count.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
        // Show the delete action only when there is history to clear
        if(mBookmarkListItems.size() > 0) {
            menu.findItem(R.id.action_Delete).setVisible(true);
        } else {
            menu.findItem(R.id.action_Delete).setVisible(false);
        }
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.action_Delete:
	                // display confirm dialog
	            	DialogUtils.showDialogFragment((FragmentActivity)act, TAG+DialogTAG.DeleteConfirm, 0, (String)getResources().getText(R.string.ClearBrowserHistoryConfirmMsgHead), (String)getResources().getText(R.string.ClearBrowserHistoryConfirmMsg), "");
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }

    @Override
    public void onSaveInstanceState(Bundle outState){
    	super.onSaveInstanceState(outState);

    }
    
	@Override
	public void onUrlClick(String link) {
        mRequestCallbacks.onBookmarkClick(link);
	}
	
	private void BindList() {
		mBookmarkListItems = new ArrayList<Bookmark>();
		String BookmarkList = Utils.cStr(objDC.getPS(BrowserSPConstants.WebHistory));
		// Counts array slots, not added rows: it rises for empty slots as well, so blanks use up
		// part of the nHistoryMax limit.
		int nCounter = 1;

		String[] BookmarkArray = BookmarkList.split(Constants.WebListSep);
		// newest entries first
		for (int i = BookmarkArray.length - 1; i >= 0; i--) {
			String strTemp = Utils.cStr(BookmarkArray[i]);
			if (!strTemp.equals("")) {
				// With nHistoryMax 100 and 150 non-empty slots, indices 149 down to 50 are added;
				// at index 49 nCounter is 101 and the loop stops.
				if (nCounter > nHistoryMax) {
					break;
				}
				String strBookmark = "";
				String strUrl = Utils.cStr(BookmarkArray[i]);
				mBookmarkListItems.add(new Bookmark(strBookmark, strUrl));
			}
			nCounter++;
		}

		// Passing this routes the adapter's row clicks to onUrlClick.
		listAdapter = new BrowserHistoryAdapter(context, R.layout.rowhistory, mBookmarkListItems, this);
		mBookmarkList.setAdapter(listAdapter);
		// Requires the fragment to be attached, since getActivity() is dereferenced directly.
		getActivity().supportInvalidateOptionsMenu();
	}
    
    public void updateList(){
        // The no-argument Handler binds to the calling thread's Looper, so the rebuild runs later
        // on that thread's queue; calling this from a thread without a Looper makes the
        // constructor throw.
        new Handler().post(new RefreshList());
    }
    
    class RefreshList implements Runnable {

		public RefreshList() {
			super();
		}

		@Override
		public void run() {
			try {
				// The posted run has no caller's try block around it, so errors from BindList are
				// logged here.
				BindList();
			} catch (Exception e) {
				Utils.LogError(TAG, " RefreshList", e);
			}
		}
    }
}
