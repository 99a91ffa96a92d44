/*
 * Shows a pull-to-refresh list of catalog content with a search box, but never fetches data
 * itself: it asks the host activity through onContentRequestListener and gets results back through
 * LoadContentData. A pull calls onContentRefreshRequest("refresh"), and typing or an IME search
 * action goes through ReloadList, which sends either a "load" refresh or a search request.
 * LoadContentData stores the items and posts a RefreshList, which stops the refresh indicator and
 * calls BindList to fill the list or show a no-content or disabled overlay. Row clicks are sent
 * back to the host with the stored CatalogItems.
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
import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.common.CatalogItems;
import com.norledex.mdm.common.PullToRefreshBase;
import com.norledex.mdm.common.PullToRefreshView;
import com.norledex.mdm.controller.ContentListAdaper;
import com.norledex.mdm.controller.onRowActionListener;
import com.norledex.mdm.util.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class FragmentContent extends Fragment  implements onRowActionListener
{
	public static final String TAG = "FragmentContent";	
	
	private Context context;
	private Fragment frag = null;
	
	private View view;
	private DataContext objDC = null;
	private ContentListAdaper  listAdapter  = null;
	/**
	 * Replaced by reference in aUpdateIndexList, so it is the caller's list, not a copy.
	 */
	public ArrayList<Object[]> aindexList = new ArrayList<Object[]>();
	
	private PullToRefreshView listpull = null;
	private LinearLayout linearSearch = null;
	private EditText txtSearch = null;
	private TextView txtNOData = null;
	private LinearLayout linearOverlay = null;
	private TextView txtOverlay = null;
	/**
	 * Static, so the value is shared by every instance of this fragment and outlives a recreated
	 * fragment; initUI puts it back into the search box when it is non-empty.
	 */
	private static String saved_strSearch;
	private onContentRequestListener mRequestCallbacks;
	/**
	 * Last catalog passed to LoadContentData; while it is null BindList shows the no-content text
	 * or the disabled overlay, and onRowClick passes it back to the host.
	 */
	private CatalogItems mCatelogItems;

	
	/**
	 * Callbacks the host activity must provide; this class passes "refresh" and "load" as strFrom.
	 */
	public interface onContentRequestListener {
		public void onContentRefreshRequest(String strFrom);
		public void onContentSearchRequest(String strSearch);
		public void onContentClick(CatalogItems dataCatelogItems, String clickedEntry);
	}
	

	
	@Override
	public void onAttach(Activity activity)
	{
		Utils.Log(TAG, " onAttach");
		super.onAttach(activity);
		
		// Failing at attach surfaces a host without the listener at once, instead of as a
		// NullPointerException on the first refresh, search or click.
		if (!(activity instanceof onContentRequestListener))
		{
			throw new IllegalStateException("Activity must implement the onRefreshRequestListener interface.");
		}
		mRequestCallbacks = (onContentRequestListener) activity;
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		try 
		{	
			frag = FragmentContent.this;
			context = this.getActivity();
			
			Utils.Log(TAG, " FragmentContent onCreate ");
			if(frag.getArguments() != null )
			{
				Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
			}
			// Inflate the layout for this fragment
			view = inflater.inflate(R.layout.tabcontent, container, false);			
			view.setBackgroundColor(getResources().getColor(R.color.white));
			// Clears cached widget references so initUI and BindList look them up in the newly
			// inflated view rather than keeping widgets from an earlier view.
			listpull = null; linearSearch = null; txtNOData = null; linearOverlay = null; txtOverlay = null;
			initUI();
		}
		catch (Exception e) 
		{
			Utils.LogError(TAG, "onCreateView", e);
		}
		// If inflation or setup threw, the exception is only logged and view may be null or only
		// partly wired.
		return view;
	}	
	
	
	private void initUI()
	{
		if(objDC == null)
		{
			objDC = new DataContext();
		}
		
		try
		{
			// When the application is not enabled, no listeners are attached and the list is never
			// put into the refreshing state.
			if(objDC != null && objDC.IsApplicationEnabled())
			{
				if(listpull == null)
				{
					listpull = (PullToRefreshView) view.findViewById(R.id.listpull);
				}
				
				if(linearSearch==null)
				{
					linearSearch = (LinearLayout) view.findViewById(R.id.linearSearch);
					linearSearch.setVisibility(View.GONE);
				}

				txtSearch = (EditText)view.findViewById(R.id.txtSearch);
				txtSearch.setHint(R.string.hintsearch);
				
				SetListeners();
				
				// SetListeners has already attached the TextWatcher, so this setText fires
				// afterTextChanged and sends a search request for the restored text.
				if(saved_strSearch !=null && !(saved_strSearch.equals("")))
				{
					txtSearch.setText(saved_strSearch);
				}				
				// Shows the refreshing state; RefreshList.run ends it with onRefreshComplete once
				// data arrives.
				listpull.setRefreshing();	
			}
		}
		catch(Exception ex)
		{
			Utils.LogError(TAG, "initUI", ex);
		}
	}
	

	
	private void SetListeners()
	{
		try
		{
			Utils.Log(TAG, " LoadContentList");
			
			listpull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
				public void onRefresh() {	
					// Builds the DataContext with the activity context if initUI has not created
					// one yet.
					if (objDC == null)
						objDC = new DataContext(context);					
					mRequestCallbacks.onContentRefreshRequest("refresh");					
					Utils.Log(TAG, " listpull setOnRefreshListener");
				}
			});
			

			txtSearch.addTextChangedListener(new TextWatcher() {

				 public void afterTextChanged(Editable s)
				 {
					 Utils.Log(TAG, " txtSearch afterTextChanged");
					 
					 // Looks the field up again in the current view before reading the text.
					 txtSearch = (EditText)view.findViewById(R.id.txtSearch);
					 String strSearchText = Utils.cStr(txtSearch.getText().toString());
					 // Runs on every edit, so each keystroke sends a search request, and clearing
					 // the box sends a full "load" refresh.
					 ReloadList("search",strSearchText);
				 }

				 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				 public void onTextChanged(CharSequence s, int start, int before, int count) {}
				 });
			
			
			
			txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);	
			txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
			{
				@Override
				public boolean onEditorAction(TextView aView, int actionId, KeyEvent event) 
				{
					// Any of these three IME actions sends the current text; true is returned for
					// every action, so other actions are consumed without effect.
					if(actionId == EditorInfo.IME_ACTION_DONE ||
							actionId == EditorInfo.IME_ACTION_GO ||
							actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						Utils.Log(TAG, " EditorAction Done = performClick ");
						String strSearchText = Utils.cStr(txtSearch.getText().toString());
						ReloadList("search",strSearchText);
					}
					return true;
				}
			});


		}
		catch(Exception ex)
		{
			Utils.LogError(TAG, "LoadContentList", ex);
		}
	}
	
	
	/**
	 * strFrom selects the category list passed to the adapter; strSearch is only logged, because
	 * any search filtering has already been done by the host.
	 */
	private void BindList(String strFrom, String strSearch)
	{
		try 
		{
			if(txtNOData == null){txtNOData = (TextView)view.findViewById(R.id.txtNOData);}
			
			if(linearOverlay== null){linearOverlay = (LinearLayout)view.findViewById(R.id.linearOverlay);}
			if(txtOverlay==null){txtOverlay = (TextView)view.findViewById(R.id.txtOverlay);}
			
			Utils.Log(TAG, " BindList start strFrom = " + strFrom + ". strSearch = " + strSearch );
			
			if(mCatelogItems != null)
			{
				Utils.Log(TAG, " Contentlist Count = " + mCatelogItems.GetSize());
				Vector<CatalogItem> aSearchlist = mCatelogItems.getCategoryList(strFrom);
				// A new adapter is built on every bind, so the list always shows the latest
				// mCatelogItems.
				listAdapter = new ContentListAdaper (context, R.layout.rowcontent, aSearchlist, this);
				
				if(strFrom.equalsIgnoreCase("refresh"))
				{
					// Example: a "refresh" bind with "abc" in the box clears it, which fires
					// afterTextChanged with empty text, which calls
					// onContentRefreshRequest("load"), so a refresh is followed by one more load
					// request.
					if(!Utils.cStr(txtSearch.getText()).equals(""))
					{
						txtSearch.setText("");
						txtSearch.clearFocus();
					}
				}
				
				if(txtNOData != null)
				{
					txtNOData.setVisibility(View.GONE);
				}
				if(linearOverlay != null)
				{
					linearOverlay.setVisibility(View.GONE);
				}
				
				Utils.Log(TAG, " BindList before binding.  listADUsers.getCount() = " + listAdapter.getCount());
				listpull.setAdapter(listAdapter);
				listpull.setFastScrollEnabled(false);
				listpull.setTextFilterEnabled(true);
			}
			else 
			{
				String strNoContent = (String) getResources().getText(R.string.noContentAvailText);
				// When content management is disabled for a rule violation, the overlay with the
				// module text replaces the plain no-content message.
				if (objDC.isContentManagementDisabledForRuleViolation(context))
				{
					strNoContent = objDC.getModuleDisabledText();					
					txtOverlay.setText(strNoContent);
					linearOverlay.setVisibility(View.VISIBLE);
					txtNOData.setVisibility(View.GONE);
				}
				else
				{
					txtNOData.setText(strNoContent);
					txtNOData.setVisibility(View.VISIBLE);
					linearOverlay.setVisibility(View.GONE);
				}
				
			}
		}
		catch(NullPointerException e)
		{
			Utils.LogError(TAG, " BindList NullPointerException", e);
		}
		catch(Exception ex)
		{
			Utils.LogError(TAG, " BindList", ex);
		}
	}
	
	private void ReloadList(String strFrom,String strSearch)
	{
		try
		{
			Utils.Log(TAG, " ReloadList SearchText = " + strSearch);
			// An empty string means the full list, not a search for nothing.
			if(strSearch.equals(""))
			{
				// Empty search text reloads the full list
				mRequestCallbacks.onContentRefreshRequest("load");
			}
			else
			{
				mRequestCallbacks.onContentSearchRequest(strSearch);
			}
			
		}
		catch (Exception ex)
		{
			Utils.LogError(TAG, "SearchText", ex);
		}
	}
	
	public void aUpdateIndexList(ArrayList<Object[]> indexList, int curState, int currentVisibleItemCount)
	{
		this.aindexList = indexList;
	}


	
	/**
	 * Runs a bind on the Handler's thread; the data must be an ArrayList<String> whose first two
	 * entries are strFrom and strSearch.
	 */
	class RefreshList implements Runnable
	{
		String strFrom = "";
		String strSearch = "";
		public RefreshList(Object data) 
		{
			// Unchecked cast; a wrong type or fewer than two entries throws here, in the
			// constructor, outside the try in run.
			ArrayList<String> CurData = (ArrayList<String>) data;
			strFrom = Utils.cStr(CurData.get(0));
			strSearch = Utils.cStr(CurData.get(1));
		}

		public void run() 
		{
			try
			{
				if(listpull!=null)
				{
					listpull.onRefreshComplete();
				}
				Utils.Log(TAG, " aUpdateUIRunnable mFromParam = " + strFrom + ". mSearchParam = " + strSearch);
				BindList(strFrom,strSearch);
				Utils.Log(TAG, " UpdateUIRunnable ends");
			}
			catch(Exception ex)
			{
				Utils.LogError(TAG, "UpdateUIRunnable", ex);	
			}
		}
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onSaveInstanceState(Bundle bundle) 
	{
		super.onSaveInstanceState(bundle);
	}
	
	/**
	 * Called by the host with the result of a refresh, load or search request.
	 */
	public void LoadContentData(CatalogItems dataCatelogItems, String strFrom, String strSearch)
	{
		mCatelogItems = dataCatelogItems;
		ArrayList<String> UpdateData = new ArrayList<String>();
		UpdateData.add(strFrom);
		UpdateData.add(strSearch);
		// Handler() binds to the Looper of the calling thread, so this must be called on a thread
		// with a Looper, normally the main thread.
		Handler mHandler = new Handler();  
    	//now update the UI on UI thread
    	mHandler.post(new RefreshList(UpdateData));

		
		
		Utils.Log(TAG, " LoadContentData");
	}


	/**
	 * Only onRowClick acts; the other row callbacks do nothing in this fragment.
	 */
	@Override
	public void onRowExpanded(String rowId)
	{
		
	}

	@Override
	public void onDownloadClick(Object data)
	{
		
	}

	@Override
	public void onUpdateClick(Object data)
	{
		
	}

	@Override
	public void onViewClick(Object data)
	{
		
	}

	@Override
	public void onDeleteClick(Object data)
	{
		
	}

	@Override
	public void onRowClick(Object data)
	{
		// The adapter's row data must be a CatalogItem; its app name is sent as the clicked entry.
		CatalogItem selectedApp=(CatalogItem)(data);
		mRequestCallbacks.onContentClick(mCatelogItems, selectedApp.getAppName());
	}

}
