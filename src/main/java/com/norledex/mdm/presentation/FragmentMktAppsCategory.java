/*
 * Shows one market app category as a pull-to-refresh list with a search box, while the host
 * activity does the fetching. Pulls and search edits become requests on the host's
 * onMktAppsCategoryRequestListener. The loaded items come back through the public LoadContentData,
 * which posts a RefreshList to a Handler; that runnable ends the spinner and has BindList build a
 * new adapter. Row buttons for install, launch and uninstall go straight to AppUtils. The key of
 * the expanded row is kept in saved state, and attaching to an activity that lacks the listener
 * fails.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.common.AppItem;
import com.norledex.mdm.common.AppItems;
import com.norledex.mdm.common.PullToRefreshBase;
import com.norledex.mdm.common.PullToRefreshView;
import com.norledex.mdm.controller.MktAppsCategoryListAdaper;
import com.norledex.mdm.controller.onRowActionListener;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FragmentMktAppsCategory extends Fragment implements
		onRowActionListener {
	public static final String TAG = "FragmentMktAppsCategory";
	private Fragment frag = null;
	private Activity act = null;
	/**
	 * Per instance; set to the host activity in onCreateView.
	 */
	private Context context;
	private DataContext objDC = null;
	private View view;
	private String mCategory = null;
	private MktAppsCategoryListAdaper listAdapter = null;
	/**
	 * Key of the row last reported through onRowExpanded; it is handed to every new adapter and
	 * saved in state, so the same row opens again after recreation.
	 */
	private String ExpandedContent = "";

	private PullToRefreshView listpull = null;
	private LinearLayout linearSearch = null;
	private EditText txtSearch = null;
	private TextView txtNOData = null;
	/**
	 * Static, so all instances of the class share it; initUI copies it into the search box only
	 * when it is non-null and non-empty.
	 */
	private static String saved_strSearch;
	private Handler handler = null;

	/**
	 * Items last passed to LoadContentData; while this is null, BindList shows the no-data text
	 * instead of a list.
	 */
	private AppItems mCatelogItems;

	public interface onMktAppsCategoryRequestListener {
		public void onMktAppsCategoryRefreshRequest(String strFrom, String type);
		public void onMktAppsCategorySearchRequest(String searchText, String type);
		public void onMktAppsCategoryListDirty();
		public void onMktAppsCategoryClick(String url, String action, int position);
	}
	
	private onMktAppsCategoryRequestListener mRequestCallbacks;
	
	@Override
	public void onAttach(Activity activity) {
		Utils.Log(TAG, " onAttach");
		super.onAttach(activity);

		// Failing here at attach time lets every later callback use mRequestCallbacks without a
		// null check.
		if (!(activity instanceof onMktAppsCategoryRequestListener)) {
			throw new IllegalStateException("Activity must implement the "
					+ "onMktAppsCategoryRequestListener interface.");
		}

		mRequestCallbacks = (onMktAppsCategoryRequestListener) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
			frag = this;
			
			context = getActivity();
			act = frag.getActivity();
			
			Utils.Log(TAG," FragmentMktAppsCategory onCreate ");
	        if (frag.getArguments() != null) {
	        	Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
	        	mCategory = Utils.cStr(frag.getArguments().getString("contentCategory"));                        
	        }
			// Saved state is read after the arguments, so on recreation the saved category
			// replaces the argument one; a missing key makes getString return null.
			if (savedInstanceState != null)
			{
				mCategory = savedInstanceState.getString("contentCategory");   
				ExpandedContent = savedInstanceState.getString("lastExpandedContent"); 
			}
			((AppCompatActivity) act).setTitle(mCategory);	

			view = inflater.inflate(R.layout.tabcontent, container, false);
			//Set Category List View Background Color						
			view.setBackgroundColor(getResources().getColor(
					R.color.white));
					
			initUI();
		}
		catch(Exception ex)
		{
			Utils.LogError(TAG,"onCreateView", ex);			
		}
		
		return view;
	}
	
	
	private void initUI() {
		// A DataContext is created only when none exists, and the views are wired only while
		// IsApplicationEnabled is true; otherwise the inflated layout stays unbound.
		if (objDC == null)
			objDC = new DataContext();
		try {
			if (objDC != null && objDC.IsApplicationEnabled()) {
				if (listpull == null)
					listpull = (PullToRefreshView) view
							.findViewById(R.id.listpull);
				if (linearSearch == null) {
					linearSearch = (LinearLayout) view
							.findViewById(R.id.linearSearch);
					linearSearch.setVisibility(View.GONE);
				}
				if (txtNOData == null)
					txtNOData = (TextView) view.findViewById(R.id.txtNOData);
				txtSearch = (EditText) view.findViewById(R.id.txtSearch);
				txtSearch.setHint(R.string.hintsearch);
				SetListeners();
				// SetListeners has already added the TextWatcher, so restoring text here
				// immediately sends a search request for it.
				if (saved_strSearch != null && !saved_strSearch.equals("")) {
					txtSearch.setText(saved_strSearch);
				}
				handler = new Handler();
				// The list starts in the refreshing state; RefreshList.run ends it once
				// LoadContentData delivers data.
				listpull.setRefreshing();
			}

		} catch (Exception ex) {
			Utils.LogError(TAG, "initUI", ex);
		}
	}

	
	private void SetListeners() {
		try {

			Utils.Log(TAG," LoadContentList");

			listpull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					if (objDC == null)
						objDC = new DataContext(context);
					// Every pull asks the host for a full "refresh" of the current category.
					mRequestCallbacks.onMktAppsCategoryRefreshRequest("refresh",mCategory);
					Utils.Log(TAG," listpull setOnRefreshListener");
				}
				
			});

			txtSearch.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					Utils.Log(TAG," txtSearch afterTextChanged");
					txtSearch = (EditText) view.findViewById(R.id.txtSearch);

					// Every edit reruns ReloadList, including the clear that BindList does on
					// refresh: empty text asks for a "load", any other text asks for a search.
					String strSearch = Utils.cStr(txtSearch.getText()
							.toString());

					ReloadList (
							"search",
							strSearch);

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

			});

			txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			txtSearch
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v,
								int actionId, KeyEvent event) {
							// Go, Done and Search all resend the current text; true is returned
							// for every action id, so the event is always consumed.
							if (actionId == EditorInfo.IME_ACTION_GO
									|| (actionId == EditorInfo.IME_ACTION_DONE)
									|| (actionId == EditorInfo.IME_ACTION_SEARCH)) {
								Utils.Log(TAG," EditorAction Done = performClick ");
								ReloadList (
										"search",
										Utils.cStr(txtSearch.getText().toString()));
							}
							return true;
						}
					});

		} catch (Exception ex) {
			Utils.LogError(TAG, "SetListeners", ex);
		}
	}
			
			
	private void BindList (String strFrom,String strSearch) {
		try {

			if (txtNOData == null)
				txtNOData = (TextView) view.findViewById(R.id.txtNOData);
			Utils.Log(TAG, " BindList start strFrom = " + strFrom + ". strSearch = " + strSearch);
			if (mCatelogItems !=null) {
				Vector<AppItem> CurSDApps = null;
				// The list is chosen by the current category and strFrom, and a fresh adapter
				// carrying the remembered expanded row is built on every bind.
				CurSDApps = mCatelogItems.getCatelogListByCategory(mCategory, strFrom);
				listAdapter = new MktAppsCategoryListAdaper(context,
						R.layout.rowcontentcategory, CurSDApps,this,ExpandedContent);	
				
				// A full refresh discards the current search text
				if (strFrom.equalsIgnoreCase("refresh")) {
					// Clearing the box fires the TextWatcher, which sends a "load" request for the
					// same category; the emptiness check stops an already empty box from sending
					// that extra request.
					if (!Utils.cStr(txtSearch.getText()).equals("")) {							
						txtSearch.setText("");
						txtSearch.clearFocus();
					}
				}
				if (txtNOData != null)
					txtNOData.setVisibility(View.GONE);
					
				Utils.Log(TAG, " BindList before binding.  listADUsers.getCount() = " + listAdapter.getCount());
				listpull.setAdapter(listAdapter);
				listpull.setFastScrollEnabled(false);
				listpull.setTextFilterEnabled(true);					
			} else {
					if (txtNOData != null)
						txtNOData.setVisibility(View.VISIBLE);
			}

		} catch (NullPointerException ex) {
			Utils.LogError(TAG, "BindList NullPointerException", ex);
		} catch (Exception ex) {
			Utils.LogError(TAG, "BindList", ex);
		}
	}

	private void ReloadList (String strFrom,String SearchText) {
		try {
			Utils.Log(TAG, " ReloadList SearchText = " + SearchText);
			// SearchText must be non-null, otherwise the exception is only logged. Example: ""
			// sends onMktAppsCategoryRefreshRequest("load", category), while "chess" sends
			// onMktAppsCategorySearchRequest("chess", category).
			if (SearchText.equals("")) {
				mRequestCallbacks.onMktAppsCategoryRefreshRequest("load",mCategory);
			} else {
				mRequestCallbacks.onMktAppsCategorySearchRequest(SearchText,mCategory);
			}			
		} catch (Exception ex) {
			Utils.LogError(TAG, "ReloadList", ex);
		}
	}
	
	
	    /*
	     * Callback invoked when the configuration changes.
	     */
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }
	    
	  
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) 
	    {
		  super.onSaveInstanceState(savedInstanceState);
	    		
	    		// Save UI state changes to the savedInstanceState.
				
			savedInstanceState.putString("contentCategory", mCategory);   
			// These keys must match the ones onCreateView reads back.
			savedInstanceState.putString("lastExpandedContent", ExpandedContent);   
	 
	    }

	/**
	 * The items and category are stored at once, while the list rebuild is deferred. The from and
	 * search values go into a two-element list in that order, because RefreshList reads them by
	 * index 0 and 1.
	 */
	public void LoadContentData (AppItems _catelogItems,String mFromParam, String mCategoryParam, String mSearchParam) {
		mCatelogItems = _catelogItems;
		mCategory = mCategoryParam;
		List<String> mParams = new ArrayList<String>();
		mParams.add(mFromParam);
		mParams.add(mSearchParam);
		
		// new Handler() binds to the calling thread's Looper, so the caller needs one; from the
		// main thread, the bind runs on a later pass of the UI loop.
		Handler mainHandler = new Handler();
				
		mainHandler.post(new RefreshList(mParams));
		
		Utils.Log(TAG," LoadContentData mFromParam = " + mFromParam + ", mCategory = " + mCategoryParam + ", mSearchParam = " + mSearchParam);
	}
	
	// Ends the pull-to-refresh animation and rebinds the list on the UI thread
	class RefreshList implements Runnable {
		String mFromParam = "";
		String mSearchParam = "";
		public RefreshList (Object params) {
			// params must be a List<String> with at least two entries; the unchecked cast fails
			// only when an element is used.
			List<String> mParams = (List<String>) params;
			mFromParam = Utils.cStr(mParams.get(0));
			mSearchParam = Utils.cStr(mParams.get(1));			
		}
		public void run() {
			try {
				// The spinner is stopped before binding, so it also stops when BindList finds no
				// items.
				listpull.onRefreshComplete();
									
				BindList(mFromParam, mSearchParam);
			}
			catch(Exception ex) {
				Utils.LogError(TAG,"UpdateUIRunnable", ex);                
			}
		}
	}

	@Override
	public void onRowClick(Object _item) {
		//Do Nothing
	}

	@Override
	public void onRowExpanded(String _item) {
		// Kept only in this field, then passed to later adapters and into saved state.
		ExpandedContent = _item;
	}

	@Override
	public void onDownloadClick(Object _item) {
		// Install starts only when a data connection is available; otherwise an alert is shown and
		// nothing else happens.
		boolean isDataSvcAvl = Utils.IsDataSvcAvailable(context);
		
		if(isDataSvcAvl)
		{
			// _item must be an AppItem; the adapter's rows come from the Vector<AppItem> that
			// BindList passes in.
			AppUtils.startMarketAppInstall(((AppItem)_item).getAppUrl(), getActivity(), 31);	
		}
		else
		{
			MsgHelper.showDataNotAvailableAlert(getActivity());
		}
	}

	@Override
	public void onViewClick(Object _item) {
		AppUtils.launchApp(((AppItem)_item).getAppIdentifier(),getActivity());	
	}

	@Override
	public void onUpdateClick(Object _item) {
	}

	@Override
	public void onDeleteClick(Object _item) {
		AppUtils.startAppUninstall(((AppItem)_item).getAppIdentifier(), getActivity(), 30);	
	}

}
