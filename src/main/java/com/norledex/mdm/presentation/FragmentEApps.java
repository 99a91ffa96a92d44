/*
 * Shows an app catalog in a pull-to-refresh list, leaving all data fetching to the host activity.
 * After onAttach checks that the host implements onEAppsRequestListener, onCreateView inflates the
 * layout and initUI wires the pull and search listeners and starts the refreshing state. Pulls,
 * typing and search actions send "refresh", "load" or search requests to the host. The host
 * answers through LoadContentData, which posts a RefreshList runnable that ends the refresh
 * animation and calls BindList. BindList then fills the adapter, or shows a no-data text or a
 * disabled overlay.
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

import androidx.fragment.app.Fragment;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.common.AppCatalogItems;
import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.common.PullToRefreshBase;
import com.norledex.mdm.common.PullToRefreshView;
import com.norledex.mdm.controller.ContentListAdaper;
import com.norledex.mdm.controller.onRowActionListener;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class FragmentEApps extends Fragment implements onRowActionListener{
	
	public final static String TAG = "FragmentEApps";
	
	/**
	 * Static, so one value is shared by every instance; initUI copies it into the search box only
	 * when it holds non-empty text.
	 */
	private static String saved_strSearch = null;
	
	private Fragment frag = null;
	/**
	 * The activity of this instance, set in onCreateView.
	 */
	private Context context = null;
	
	private DataContext objDC = null;
	private ContentListAdaper listAdapter = null;
	public ArrayList<Object[]> aindexList = new ArrayList<Object[]>();
	
	private PullToRefreshView listpull = null;
	
	private LinearLayout linearSearch = null;
	private EditText txtSearch = null;
	private TextView txtNOData = null;
	private LinearLayout linearOverlay = null;
	private TextView txtOverlay = null;
	private View view = null;
	
	/**
	 * Catalog last passed to LoadContentData; while it is null, BindList shows an empty state
	 * instead of rows.
	 */
	private AppCatalogItems mCatelogItems;
	
	/**
	 * Host activity set in onAttach; every load, search and row-click request goes through it.
	 */
	private onEAppsRequestListener mRequestCallbacks;
	
	@Override
	public void onAttach(Activity activity) {
		Utils.Log(TAG, " onAttach");
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        if (!(activity instanceof onEAppsRequestListener)) {
            throw new IllegalStateException("Activity must implement the onEAppsRequestListener interface.");
        }
        mRequestCallbacks = (onEAppsRequestListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		try {
			frag = this;
			context = getActivity();
			
			Utils.Log(TAG, " FragmentEApps onCreate ");
			if (frag.getArguments() != null) {
				Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
			}
			
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			view = inflater.inflate(R.layout.tabcontent, container, false);
			view.setBackgroundColor(getResources().getColor(R.color.white));
			
			initUI();
			
		} catch (Exception e) {
			Utils.LogError(TAG, "onCreateView", e);
		}

		// If inflation threw, view is still null here and the error has only been logged.
		return view;
	}


	private void initUI() {
		// This DataContext has no context argument; the refresh listener creates one with the
		// context only when objDC is still null, so this instance is the one normally used.
		if(objDC == null)
			objDC = new DataContext();
		
		try
		{	
			
			// When applications are disabled, no listener is set and no refresh starts, so the
			// list stays empty.
			if(objDC != null && objDC.IsApplicationEnabled() == true) 
			{
				if(listpull == null)
					listpull = (PullToRefreshView)view.findViewById(R.id.listpull);
				
				if(linearSearch == null)
				{
					linearSearch = (LinearLayout)view.findViewById(R.id.linearSearch);
					// The search box is kept hidden
					linearSearch.setVisibility(LinearLayout.GONE);		
				}
				
				txtSearch = (EditText)view.findViewById(R.id.txtSearch);
				txtSearch.setHint(R.string.hintsearch);							

				// Listeners are attached before the saved text is restored, so the setText below
				// fires afterTextChanged and sends a search request straight away.
				SetListeners();

				if(saved_strSearch != null && !saved_strSearch.equals(""))
				{
					txtSearch.setText(saved_strSearch);
				}
						
				
				// The refreshing state started here ends when RefreshList.run calls
				// onRefreshComplete after the host delivers data.
				listpull.setRefreshing();

			}
			
		}
		catch (Exception ex) {
			Utils.LogError(TAG, "initUI", ex);
		}
	}

	
	private void SetListeners() {
		try {
			Utils.Log(TAG, " LoadContentList");

			listpull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if(objDC == null)
						objDC = new DataContext(context);
					
					mRequestCallbacks.onEAppsRefreshRequest("refresh");

					Utils.Log(TAG, " listpull setOnRefreshListener");
				}

			});


			txtSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					Utils.Log(TAG, " txtSearch afterTextChanged");
					txtSearch = (EditText)view.findViewById(R.id.txtSearch);
					String strSearchText = Utils.cStr(txtSearch.getText().toString());
					// Runs on every edit. Typing "ab" sends searches for "a" and then "ab", and
					// clearing the box sends a "load" request through ReloadList.
					ReloadList("search", strSearchText);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {

				}
			});


			txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						Utils.Log(TAG, " EditorAction Done = performClick ");
						String strSearchText = Utils.cStr(txtSearch.getText().toString());
						ReloadList("search", strSearchText);
					}

					// Returning true consumes every editor action, including ones that do not
					// trigger a search.
					return true;
				}
			});
			
		}
		catch (Exception ex) {
			Utils.LogError(TAG, "SetListeners", ex);
		}
	}
	
	/**
	 * strSearch is only logged; the rows shown depend on strFrom and the stored catalog.
	 */
	private void BindList(String strFrom, String strSearch) {  
		try {
			if (txtNOData == null)
			{
				txtNOData = (TextView)view.findViewById(R.id.txtNOData);
			}
			if (linearOverlay == null)
			{
				linearOverlay = (LinearLayout)view.findViewById(R.id.linearOverlay);
			}
			if (txtOverlay == null)
			{
				txtOverlay = (TextView)view.findViewById(R.id.txtOverlay);
			}
			
			Utils.Log(TAG, " BindList start strFrom = " + strFrom + ". strSearch = " + strSearch);

			if(mCatelogItems != null){
				Utils.Log(TAG, " Contentlist Count = " + mCatelogItems.GetSize());
				
				// The source tag ("refresh", "load" or "search") picks which category list of the
				// catalog is shown.
				Vector<CatalogItem> itemsList = mCatelogItems.getCategoryList(strFrom);
				listAdapter = new ContentListAdaper(context, R.layout.rowcontent, itemsList,this);
								
				// Clearing a non-empty search after a refresh fires the text watcher with "",
				// which sends a further "load" request to the host.
				if (strFrom.equalsIgnoreCase("refresh") && !Utils.cStr(txtSearch.getText()).equals(""))
				{
					txtSearch.setText("");
					txtSearch.clearFocus();
					
				}
				
				if (txtNOData != null)
				{
					txtNOData.setVisibility(TextView.GONE);
				}
				if (linearOverlay != null)
				{
					linearOverlay.setVisibility(LinearLayout.GONE);
				}
				Utils.Log(TAG, " BindList before binding.  listADUsers.getCount() = " + listAdapter.getCount());
				listpull.setAdapter(listAdapter);
				listpull.setFastScrollEnabled(false);
				listpull.setTextFilterEnabled(true);
				
			}
			else
			{
				String strContact = (String) getResources().getText(R.string.noAppsAvailText);
				
				// The disabled overlay and the no-data text are shown exclusively: when one is
				// made visible, the other is hidden.
				if (objDC.isEAppsDisabledForRuleViolation(context))
				{
					strContact = objDC.getModuleDisabledText();
					
					txtOverlay.setText(strContact);
					linearOverlay.setVisibility(LinearLayout.VISIBLE);					
					txtNOData.setVisibility(TextView.GONE);
				}
				else
				{
					txtNOData.setText(strContact);
					txtNOData.setVisibility(TextView.VISIBLE);
					linearOverlay.setVisibility(LinearLayout.GONE);
				}
			}
		}
		catch(NullPointerException ne)
		{
			Utils.LogError(TAG, "BindList NullPointerException", ne);
		}
		catch (Exception ex) {
			Utils.LogError(TAG, "BindList", ex);
		}
	}

	private void ReloadList(String strFrom, String strSearch)
	{
		try
		{
			Utils.Log(TAG, " ReloadList SearchText = " + strSearch);

			// strSearch must not be null; both callers pass text through Utils.cStr first.
			if(strSearch.equals(""))
				mRequestCallbacks.onEAppsRefreshRequest("load");
			else
				mRequestCallbacks.onEAppsSearchRequest(strSearch);
			
		}catch (Exception e) {
			Utils.LogError(TAG, "SearchText", e);
		}
	}

	public void aUpdateIndexList(ArrayList<Object[]> aindexList, int i, int j) {
		this.aindexList = aindexList;
	}

	
	  @Override
	  public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	  }
	
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	  }
	  
	  
	  
	  
	  /**
	   * Entry point for the host to hand over fetched data; the two parameters travel to BindList
	   * as the source tag and the search text.
	   */
	  public void LoadContentData(AppCatalogItems obj,String strFromParam, String strSearchParam)
		{
		  mCatelogItems = obj;
		  ArrayList<Object> arLstData = new ArrayList<Object>();
			arLstData.add(strFromParam);
			arLstData.add(strSearchParam);
			
			// Rebind the list on the UI thread's message queue
			Handler handler = new Handler();
			handler.post(new RefreshList(arLstData));
			
			Utils.Log(TAG, " LoadContentData");		
		}
	  
		/**
		 * Carries the source tag and search text into the posted bind, so the parameters are read
		 * when the runnable is built, not when it runs.
		 */
		class RefreshList implements Runnable{
			String mFromParam = "";
			String mSearchParam = "";
			
			public RefreshList(Object arLstData){
				// Expects an ArrayList with the source tag at index 0 and the search text at index
				// 1, as built by LoadContentData.
				ArrayList<?> telVec = (ArrayList<?>) arLstData;
				mFromParam = Utils.cStr(telVec.get(0));
				mSearchParam = Utils.cStr(telVec.get(1));
			}
			@Override
			public void run() {
				try
				{
					// The refresh animation is stopped before binding, even if BindList then
					// fails.
					if(listpull != null)
						listpull.onRefreshComplete();

					BindList(mFromParam,mSearchParam);

				}
				catch (Exception ex)
				{
					Utils.LogError(TAG, "UpdateUIRunnable", ex);
				}
			}
			
		}

		/**
		 * Of the row actions, only onRowClick below forwards anything; these handlers do nothing
		 * here.
		 */
		@Override
		public void onViewClick(Object object) {
			
		}

		@Override
		public void onDownloadClick(Object object) {
			
		}

		@Override
		public void onUpdateClick(Object object) {
			
		}

		@Override
		public void onDeleteClick(Object object) {
			
		}

		@Override
		public void onRowClick(Object object) {
			// The object is cast to CatalogItem, and the whole catalog is passed with the app name
			// so the host can look up the clicked item.
			mRequestCallbacks.onEAppsClick(mCatelogItems,
					((CatalogItem)object).getAppName());
		}

		@Override
		public void onRowExpanded(String appName) {
			
		}
		
		/**
		   * A callback interface that all activities containing this fragment must
		   * implement.
		   */
		  public interface onEAppsRequestListener {
			  
			  public void onEAppsClick(AppCatalogItems objCatelogItems, String name);
			  /**
			   * Called with "refresh" after a pull and with "load" when the search text becomes
			   * empty.
			   */
			  public void onEAppsRefreshRequest(String requestType);
			  /**
			   * Despite the parameter name, the argument is the non-empty search text typed by the
			   * user.
			   */
			  public void onEAppsSearchRequest(String requestType);
			  
		  }

}
