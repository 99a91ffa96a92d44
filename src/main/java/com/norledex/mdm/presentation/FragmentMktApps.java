/*
 * Shows a searchable pull-to-refresh list of store apps and leaves all data fetching to the host
 * activity through onMktAppsRequestListener. A pull, an edit of the search box or an IME search
 * action reaches the activity as a refresh or search request. The activity answers by calling
 * LoadContentData, which stores the AppItems and posts a RefreshList runnable. That runnable ends
 * the refresh state and calls BindList, which either binds a new adapter or shows a no-data
 * message or a rule-violation overlay. Nothing is wired up unless DataContext reports the
 * application as enabled, and row clicks are passed back to the activity.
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
import com.norledex.mdm.common.AppItem;
import com.norledex.mdm.common.AppItems;
import com.norledex.mdm.common.PullToRefreshBase;
import com.norledex.mdm.common.PullToRefreshView;
import com.norledex.mdm.controller.MktAppsListAdaper;
import com.norledex.mdm.controller.onRowActionListener;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class FragmentMktApps extends Fragment implements onRowActionListener {

  public static final String TAG = "FragmentMktApps";
  private Fragment frag = null;
  /**
   * Belongs to this instance and is set in each onCreateView. Listeners look views up through it.
   */
  private View view = null;
  /**
   * Set from getActivity in onCreateView and used to build the DataContext and the list adapter.
   */
  private Context context = null;
  
  private DataContext objDC = null;
  private MktAppsListAdaper listAdapter = null;

  /**
   * aUpdateIndexList replaces this whole list with the one it is given.
   */
  public ArrayList<Object[]> aindexList = new ArrayList<Object[]>();
  /**
   * Set only by LoadContentData. While it is null, BindList shows the no-data text or the overlay
   * instead of a list, and row clicks pass it back to the activity.
   */
  private AppItems mCatelogItems = null;
  private PullToRefreshView listpull = null;
  private LinearLayout linearSearch = null;
  private EditText txtSearch = null;
  /**
   * Static, so all instances share it; initUI copies a non-empty value back into the search box.
   */
  private static String saved_strSearch = null;
  private TextView txtNOData = null;
  private LinearLayout linearOverlay = null;
  private TextView txtOverlay = null;

  @Override
  public void onAttach(Activity activity) {
  	Utils.Log(TAG, " onAttach");
  	super.onAttach(activity);
  	// The refresh, search and row-click paths all call mRequestCallbacks, so attaching to a host
  	// without this interface fails right away.
  	if (!(activity instanceof onMktAppsRequestListener))
  		throw new IllegalStateException("Activity must implement the onMktAppsRequestListener interface.");
  	mRequestCallbacks = (onMktAppsRequestListener) activity;
  }
  
  private onMktAppsRequestListener mRequestCallbacks;
  public interface onMktAppsRequestListener {
      /**
       * The argument is "refresh" when it comes from a pull and "load" when the search text is
       * empty.
       */
      public void onMktAppsRefreshRequest(String from);
      public void onMktAppsSearchRequest(String str);
      public void onMktAppsClick(AppItems allCatelogItems, String fromActivity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  	try {
  		frag = this;
  		context = getActivity();
  		Utils.Log(TAG," " + TAG + " onCreate ");
  		if (frag.getArguments() != null)
  			Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
  		
  		view = inflater.inflate(R.layout.tabcontent, container, false);
  		view.setBackgroundColor(getResources().getColor(R.color.white));
  		
  		// initUI finds its views through view, so it must run after the inflate above.
  		initUI();
  	}
  	catch (Exception e) {
  		Utils.LogError(TAG,"onCreateView", e);
  	}
  	return view;
  }
  
  
  private void initUI() {
  	// Created lazily with the no-argument constructor; the refresh listener uses the Context
  	// constructor when it finds none.
  	if (objDC == null)
  		objDC = new DataContext();
  	try {
  		// When the application is disabled, the list and search box are never wired and no refresh
  		// is started.
  		if (objDC != null && objDC.IsApplicationEnabled()) {
  			// listpull and linearSearch are looked up only once per instance, while txtSearch is
  			// looked up again on every call.
  			if (listpull == null)
  				listpull = (PullToRefreshView) view.findViewById(R.id.listpull);
  			
  			if (linearSearch == null) {
  				linearSearch = (LinearLayout) view.findViewById(R.id.linearSearch);
  				linearSearch.setVisibility(View.GONE);
  			}
  			
  			txtSearch = (EditText) view.findViewById(R.id.txtSearch);
  			txtSearch.setHint(R.string.hintsearch);
  			
  			SetListeners();

  			// The listeners are already attached, so this setText fires afterTextChanged and a
  			// search request for the restored text goes out at once.
  			if(saved_strSearch != null && !saved_strSearch.equals(""))
  				txtSearch.setText(saved_strSearch);

	  		// Puts the list into its refreshing state; RefreshList.run calls onRefreshComplete
	  		// when data arrives.
	  		listpull.setRefreshing();
  			
  		}
  	}
  	catch (Exception e) {
  		Utils.LogError(TAG,"initUI", e);
  	}
  }

  
  private void SetListeners() {
  	try {
  		Utils.Log(TAG," LoadContentList");
  		listpull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
  			@Override
  			public void onRefresh() {
  				// Do work to refresh the list here.
  				if (objDC == null)
  					objDC = new DataContext(context);

  				mRequestCallbacks.onMktAppsRefreshRequest("refresh");
  				Utils.Log(TAG," listpull setOnRefreshListener");
  			}
  		});
  		
  		
  		txtSearch.addTextChangedListener(new TextWatcher() {
  			@Override
  			public void afterTextChanged(Editable s) {
  				Utils.Log(TAG," txtSearch afterTextChanged");
  				// Looks the box up again through the current view before reading it.
  				txtSearch = (EditText) view.findViewById(R.id.txtSearch);
  				String strSearch = Utils.cStr(txtSearch.getText().toString());
  				// Every edit sends a request. Empty text becomes a "load" refresh and any other
  				// text becomes a search.
  				ReloadList("search", strSearch);
  			}
  			@Override
  			public void beforeTextChanged(CharSequence s, int start,
  					int count, int after) {
  			}
  			@Override
  			public void onTextChanged(CharSequence s, int start,
  					int before, int count) {

  			}
  		});


  		txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	  	txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
  		{
  			@Override
  			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
  			{
  				// Go, Done and Search trigger the same search as an edit. Returning true consumes
  				// every editor action, including the ones that are ignored.
  				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH)
  				{
  					Utils.Log(TAG," EditorAction Done = performClick ");
  					ReloadList("search", Utils.cStr(txtSearch.getText().toString()));
  				}
  				return true;
  			}
  		});

  	}
  	catch (Exception e) {
  		Utils.LogError(TAG,"SetListeners", e);
  	}
  }

  private void BindList(String strFrom, String strSearch) {
  	try {

  		// These three views are found lazily on the first bind and reused afterwards.
  		if (txtNOData == null)
  			txtNOData = (TextView) view.findViewById(R.id.txtNOData);
  		
  		if (linearOverlay == null)
  			linearOverlay = (LinearLayout) view.findViewById(R.id.linearOverlay);
  		
  		if (txtOverlay == null)
  			txtOverlay = (TextView) view.findViewById(R.id.txtOverlay);
  		
  		Utils.Log(TAG," BindList start strFrom = " + strFrom + ". strSearch = " + strSearch);
  		if (mCatelogItems != null) {
  			Utils.Log(TAG," Contentlist Count = " + mCatelogItems.GetSize());
  			Vector<AppItem> listADUsers = mCatelogItems.getCategoryList(strFrom);

  			// A new adapter is built on each bind, with this fragment as the row-action listener.
  			listAdapter = new MktAppsListAdaper( context,R.layout.rowcontent, listADUsers, this);
  			
  			// A pull refresh clears any search text. For example, with "mail" typed, setText("")
  			// fires afterTextChanged, which calls ReloadList("search", ""), and that sends
  			// onMktAppsRefreshRequest("load").
  			if(strFrom.equalsIgnoreCase("refresh") && !Utils.cStr(txtSearch.getText()).equals("")){
  				txtSearch.setText("");
  				txtSearch.clearFocus();
  			}
  			
  			if (txtNOData != null)
  				txtNOData.setVisibility(View.GONE);

  			if (linearOverlay != null)
  				linearOverlay.setVisibility(View.GONE);

  			Utils.Log(TAG," BindList before binding.  listADUsers.getCount() = " + listAdapter.getCount());
  			listpull.setAdapter(listAdapter);
  			listpull.setFastScrollEnabled(false);
  			listpull.setTextFilterEnabled(true);
  			
  		} 
  		else {
  			String strNoData = (String) getResources().getText(R.string.noAppsAvailText); 
  			
  			// With no items, a rule violation shows the module-disabled text in the overlay;
  			// otherwise the plain no-data text is shown.
  			boolean isAppsRestrict = objDC.isStoreAppsDisabledForRuleViolation(context);
  			if (isAppsRestrict) {
  				String strDisableText = objDC.getModuleDisabledText();
  				txtOverlay.setText(strDisableText);
  				linearOverlay.setVisibility(View.VISIBLE);
  				txtNOData.setVisibility(View.GONE);
  			} else {
  				txtNOData.setText(strNoData);
  				txtNOData.setVisibility(View.VISIBLE);
  				linearOverlay.setVisibility(View.GONE);
  			}
  		}
  	} catch (NullPointerException npe) {
  		Utils.LogError(TAG,"BindList NullPointerException",npe);
  	} catch (Exception e) {
  		Utils.LogError(TAG,"BindList", e);
  	}
  }
  

  class RefreshList implements Runnable {
  	String mFromParam = "";
  	String mSearchParam = "";
  	public RefreshList(Object result) {

  		// Expects a list with the origin at index 0 and the search text at index 1. Anything
  		// shorter throws here in the constructor, outside the try in run.
  		ArrayList resultTemp = (ArrayList) result;
  		mFromParam = Utils.cStr(resultTemp.get(0));
  		mSearchParam = Utils.cStr(resultTemp.get(1));
  	}
  	@Override
  	public void run() {
  		try {
  			// Ends the pull-to-refresh state before rebinding, so the indicator stops whether or
  			// not items arrived.
  			if (listpull != null)
  				listpull.onRefreshComplete();
  			BindList(mFromParam,mSearchParam);
  		} catch (Exception e) {
  			Utils.LogError(TAG,"UpdateUIRunnable",e);
  		}
  	}
  }
  
  private void ReloadList(String strFrom, String strSearch) {
  	try {
  		Utils.Log(TAG," ReloadList SearchText = " + strSearch);

  		// For example, "" sends a "load" refresh request and "chat" sends a search request for
  		// "chat".
  		if(strSearch.equals(""))
  			mRequestCallbacks.onMktAppsRefreshRequest("load");
  		else
  			mRequestCallbacks.onMktAppsSearchRequest(strSearch);
  	} catch (Exception e) {
  		Utils.LogError(TAG,"ReloadList", e);
  	}
  }
  

  
  public void aUpdateIndexList(ArrayList<Object[]> arrIndexList, int selected, int position) {
 	  this.aindexList = arrIndexList;
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  	super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
  	super.onSaveInstanceState(outState);
  }


  public void LoadContentData(AppItems catelogItems,String strFrom, String strSearch) {
      // Stored before the post, so the runnable binds this item set.
      mCatelogItems = catelogItems;
  	ArrayList refreshParam = new ArrayList();
  	refreshParam.add(strFrom);
  	refreshParam.add(strSearch);

  	// A Handler built with no arguments uses the calling thread's Looper, so this must be called
  	// on a thread that has one; the bind runs later as a posted message.
  	Handler mHandler = new Handler();
  	mHandler.post(new RefreshList(refreshParam));
  	Utils.Log(TAG," LoadContentData");
  }

  @Override
  public void onDownloadClick(Object rowData) {
  }
  @Override
  public void onRowClick(Object rowData) {
  	// Passes the whole item set along with the clicked row's app name, which goes into the
  	// parameter named fromActivity.
  	mRequestCallbacks.onMktAppsClick(mCatelogItems, ((AppItem)rowData).getAppName());
  }
  @Override
  public void onRowExpanded(String expandedKey) {
  }
  @Override
  public void onViewClick(Object rowData) {
  }
  @Override
  public void onDeleteClick(Object rowData) {
  }
  @Override
  public void onUpdateClick(Object rowData) {
  }

}
