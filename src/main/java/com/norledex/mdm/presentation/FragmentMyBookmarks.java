/*
 * Lists saved browser bookmarks and hands a tapped URL to the host activity. BindList reads one
 * stored string through DataContext and splits it on Constants.WebListSep into Bookmark rows. It
 * then invalidates the options menu, so the Delete item's visibility follows the new count. Delete
 * only opens a confirmation dialog, and the public updateList posts a RefreshList that re-reads
 * the store. Attaching to an activity that lacks onBookmarkRequestListener fails.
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

public class FragmentMyBookmarks extends Fragment implements onBrowserRowClickListener{
	public static final String TAG = "FragmentMyBookmarks";
	
	private Fragment frag = null;
	private Activity act = null;
	private Context context;
	private DataContext objDC = null;
	/**
	 * Per instance; set in onCreateView.
	 */
	private View view;

	private ListView mBookmarkList;
	/**
	 * Rebuilt from scratch by each BindList; onPrepareOptionsMenu reads its size, so it must be
	 * set before the menu is prepared.
	 */
	private List<Bookmark> mBookmarkListItems;	
	private BrowserHistoryAdapter listAdapter = null;

	private onBookmarkRequestListener mRequestCallbacks;
	public interface onBookmarkRequestListener {
		 void onBookmarkClick(String url);
	}
		
	@Override
	public void onAttach(Activity activity) {
		Utils.Log(TAG, " onAttach");
		super.onAttach(activity);

		// Checking at attach time lets onUrlClick call the host without a null check.
		if (!(activity instanceof onBookmarkRequestListener)) {
			throw new IllegalStateException("Activity must implement the "
					+ "onBookmarkRequestListener interface.");
		}

		mRequestCallbacks = (onBookmarkRequestListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			frag = this;
			
			context = getActivity();
			act = frag.getActivity();

			// A new DataContext is made on each view creation, before BindList, which reads the
			// store through it.
			objDC = new DataContext();

			Utils.Log(TAG, " FragmentMyBookmarks onCreate ");
			if (frag.getArguments() != null) {
				Utils.Log(
						TAG,
						" onCreateView getArguments = "
								+ Utils.cStr(frag.getArguments().toString()));
			}
			view = inflater.inflate(R.layout.tabbookmarks, container, false);

			mBookmarkList = (ListView) view.findViewById(R.id.boookmarksList);
			
			BindList();
			setHasOptionsMenu(true);
		} catch (Exception ex) {
			Utils.LogError(TAG, "onCreateView", ex);
		}

		return view;
	}
	

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.bookmark, menu);
	}
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Delete is only offered while there are bookmarks
		if (mBookmarkListItems.size() > 0)
			menu.findItem(R.id.action_Delete).setVisible(true);
		else
			menu.findItem(R.id.action_Delete).setVisible(false);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_Delete:

			// The dialog tag joins this fragment's TAG with DialogTAG.DeleteConfirm; this method
			// only shows the confirmation and returns true to consume the menu event.
			DialogUtils.showDialogFragment((FragmentActivity) act, FragmentMyBookmarks.TAG + DialogTAG.DeleteConfirm,
					0, (String) getResources().getText(R.string.ClearBookmarksConfirmMsgHead), (String) getResources()
							.getText(R.string.ClearBookmarksConfirmMsg), "");

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	
	@Override
	public void onUrlClick(String strUrl) {
		mRequestCallbacks.onBookmarkClick(strUrl);
	}

	private void BindList() {
		
		mBookmarkListItems = new ArrayList<Bookmark>();

		String strBookmarks = Utils.cStr(objDC.getPS(BrowserSPConstants.WebFavs));

		// split treats WebListSep as a regular expression. Example: "a", sep, sep, "b" gives "a",
		// "", "b"; the empty piece is skipped, leaving two rows. An empty stored string yields no
		// rows.
		String[] spliBookmarks = strBookmarks.split(Constants.WebListSep);

		for (int i = 0; i < spliBookmarks.length; i++) {

			if (!Utils.cStr(spliBookmarks[i]).equals("")) {

				// Each Bookmark gets an empty first argument and the URL as its second.
				mBookmarkListItems.add(new Bookmark("", Utils.cStr(spliBookmarks[i])));
			}
		}

		listAdapter = new BrowserHistoryAdapter(context, R.layout.rowhistory, mBookmarkListItems, this);

		mBookmarkList.setAdapter(listAdapter);
		// Invalidating makes onPrepareOptionsMenu run again, so Delete hides once the list is
		// empty.
		getActivity().supportInvalidateOptionsMenu();

	}

	public void updateList() {
		// The Handler binds to the calling thread's Looper, so BindList runs later on that thread.
		Handler mainHandler = new Handler();

		mainHandler.post(new RefreshList());
	}

	class RefreshList implements Runnable {
		public RefreshList() {
		}

		public void run() {
			try {
				BindList();

			} catch (Exception ex) {
				Utils.LogError(TAG, "RefreshList", ex);
			}
		}
	}
}
