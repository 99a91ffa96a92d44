/*
 * Shows the catalog items of one content category in a pull-to-refresh list, and lets the user
 * download, update, view or delete them. The host activity does the loading and searching through
 * the callback interface, then returns items through LoadContentData, which posts a RefreshList
 * that rebuilds the adapter. Row actions run in a contentAsyncTask that downloads and
 * Base64-decodes the file. It then posts UpdateUIRunnable_Content on the UI thread, which opens
 * the decoded file or shows an alert. The background work and the UI-thread runnable share the
 * errorCode and isListDirty fields; only the runnable resets them.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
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
import androidx.fragment.app.FragmentActivity;

import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import net.iharder.Base64;
import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.common.CatalogItems;
import com.norledex.mdm.common.PullToRefreshBase;
import com.norledex.mdm.common.PullToRefreshView;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.DialogType;
import com.norledex.mdm.controller.ContentCategoryListAdaper;
import com.norledex.mdm.controller.onRowActionListener;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.ContentUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The adapter built in BindList gets this fragment as its onRowActionListener, so the row buttons
 * call back into the on...Click methods below.
 */
public class FragmentContentCategory extends Fragment implements onRowActionListener {

	public static final String TAG = "FragmentContentCategory";

	private Fragment frag = null;
	private Activity act = null;
	private DataContext objDC = null;
	private String mCategory = null;
	/**
	 * Static, so it is shared by every instance. A non-empty value is written back into the search
	 * box by initUI.
	 */
	private static String saved_strSearch;
	private ContentCategoryListAdaper listAdapter = null;
	/**
	 * App id of the last expanded row. It is passed to each new adapter so that row opens again,
	 * and it is kept across recreation through the saved state.
	 */
	private String ExpandedContent = "";
	/**
	 * ******************** Related to list display *************************
	 */
	private PullToRefreshView listpull = null;
	private LinearLayout linearSearch = null;
	private EditText txtSearch = null;
	private TextView txtNOData = null;
	private Handler handler = null;
	private View view;
	private Context context;
	private CatalogItems mCatelogItems;
	/**
	 * Set when a download changes an item or the encrypted file is missing.
	 * UpdateUIRunnable_Content clears it after telling the host through
	 * onContentCategoryListDirty.
	 */
	private boolean isListDirty = false;
	/**
	 * 0 means no error. downloadDocument sets 3 when no file comes back, and getDecryptedDocument
	 * sets 1 when decoding can't run or fails. Each task copies it into its result, and it is
	 * reset to 0 only after the alert is shown.
	 */
	private int errorCode = 0;
	private onContentCategoryRequestListener mRequestCallbacks;


	/**
	 * The host activity implements this. Refresh and search requests go out through it, and the
	 * host answers by calling LoadContentData.
	 */
	public interface onContentCategoryRequestListener {

		void onContentCategorySearchRequest(String searchString, String category);

		void onContentCategoryRefreshRequest(String strFrom, String Category);

		void onContentCategoryClick(String fileName, String filePath, int mediaType);

		void onContentCategoryListDirty();
	}

	/**
	 * Fails fast with IllegalStateException when the host lacks the callback interface, so later
	 * calls through mRequestCallbacks can skip the check.
	 */
	@Override
	public void onAttach(Activity activity) {
		Utils.Log(TAG, " onAttach");
		super.onAttach(activity);
		if (!(activity instanceof onContentCategoryRequestListener))
			throw new IllegalStateException("Activity must implement the onContentCategoryRequestListener interface.");
		mRequestCallbacks = (onContentCategoryRequestListener) activity;
	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			frag = this;
			context = frag.getActivity();
			act = frag.getActivity();
			Utils.Log(TAG, " FragmentContentCategory onCreate ");
			if (frag.getArguments() != null) {
				Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
				mCategory = Utils.cStr(frag.getArguments().getString("contentCategory"));
			}

			// Runs after the arguments are read, so a saved category overrides the one from the
			// arguments.
			if (savedInstanceState != null) {
				// Restore the category
				mCategory = savedInstanceState.getString("contentCategory");
				//Restoring opened Row
				ExpandedContent = savedInstanceState.getString("lastExpandedContent");
			}
			((AppCompatActivity) act).setTitle(mCategory);
			view = inflater.inflate(R.layout.tabcontent, container, false);
			view.setBackgroundColor(getResources().getColor(R.color.white));
			// Needs view to be inflated first, because every widget lookup in initUI goes through
			// it.
			initUI();
		} catch (Exception e) {
			Utils.LogError(TAG, "onCreateView", e);
		}
		return view;
	}

	/**
	 * Builds the list UI only when DataContext reports the application enabled; otherwise the
	 * widgets and listeners stay unset. Widgets other than txtSearch are looked up only while
	 * their field is still null.
	 */
	private void initUI() {
		if(objDC == null)
		{
			objDC = new DataContext();
		}
		try {
			if(objDC != null && objDC.IsApplicationEnabled()) {
				if (listpull == null) {
					listpull = view.findViewById(R.id.listpull);
				}
				if (linearSearch == null) {
					linearSearch = view.findViewById(R.id.linearSearch);
					linearSearch.setVisibility(View.GONE);
				}

				if (txtNOData == null) {
					txtNOData = view.findViewById(R.id.txtNOData);
				}

				txtSearch = view.findViewById(R.id.txtSearch);
				txtSearch.setHint(R.string.hintsearch);
				// The watcher is attached before the saved text is set below. Setting that text
				// therefore fires afterTextChanged, which sends a search request for it.
				SetListeners();
				//Restoring earlier search string
				if(saved_strSearch != null && !saved_strSearch.equals("")) {
					txtSearch.setText(saved_strSearch);
				}
				// Created here on the UI thread; contentAsyncTask.onPostExecute posts its results
				// to it.
				handler = new Handler();
				// Puts the list into its refreshing state; RefreshList.run clears it with
				// onRefreshComplete.
				listpull.setRefreshing();
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "initUI", e);
		}
	}


	/**
	 * Initialize and load SetListeners
	 **/
	private void SetListeners() {
		try {

			Utils.Log(TAG, " LoadContentList");
			listpull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {
					if(objDC==null)
					{
						objDC = new DataContext(context);
					}
					// The "refresh" tag comes back through LoadContentData into BindList, which
					// then clears any search text.
					mRequestCallbacks.onContentCategoryRefreshRequest("refresh",mCategory);
					Utils.Log(TAG," listpull setOnRefreshListener");
				}
			});

			txtSearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					Utils.Log(TAG, " txtSearch afterTextChanged");
					// Every edit reloads the list. For example, typing "ab" sends a search for "a"
					// and then one for "ab", and erasing all text sends a plain "load" request.
					txtSearch = view.findViewById(R.id.txtSearch);
					String strSearch = Utils.cStr(txtSearch.getText().toString());
					ReloadList("search", strSearch);
				}
			});
			// search action on keyboard
			txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			// Returns true for every action id, so the keyboard's default handling is consumed
			// even for actions that trigger no search.
			txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_SEARCH) {
						Utils.Log(TAG," EditorAction Done = performClick ");
						ReloadList("search", Utils.cStr(txtSearch.getText().toString()));
					}
					return true;
				}
			});
		} catch (Exception e) {
			Utils.LogError(TAG, "LoadContentList", e);
		}
	}

	/**
	 * Builds a new adapter on each call from the items of mCategory, selected by strFrom;
	 * strSearch is only logged. When no items have been delivered yet, the no-data text is shown
	 * instead.
	 */
	private void BindList(String strFrom, String strSearch) {
		try {
			if (txtNOData == null) {
				txtNOData = view.findViewById(R.id.txtNOData);
			}
			Utils.Log(TAG," BindList start strFrom = "+strFrom+". strSearch = "+strSearch);
			if (mCatelogItems != null) {
				Vector<CatalogItem> mCatalogList = mCatelogItems.getCatelogListByCategory(mCategory,strFrom);
				listAdapter = new ContentCategoryListAdaper(context, R.layout.rowcontentcategory,
						mCatalogList, this, ExpandedContent);

				// Clearing the box fires the text watcher with an empty string. ReloadList turns
				// that into a "load" request, so a refresh with active search text leads to a
				// second request.
				if (strFrom.equalsIgnoreCase("refresh")) {
					//To reset Search filter, if already any previous search filter contain
					if (!Utils.cStr(txtSearch.getText()).equals("")) {
						txtSearch.setText("");
						txtSearch.clearFocus();
					}
				}

				if (txtNOData != null) {
					txtNOData.setVisibility(View.GONE);
				}
				Utils.Log(TAG," BindList before binding.  listADUsers.getCount() = "+listAdapter.getCount());
				listpull.setAdapter(listAdapter);
				listpull.setFastScrollEnabled(false);
				listpull.setTextFilterEnabled(true);
			} else {
				if (txtNOData != null) {
					txtNOData.setVisibility(View.VISIBLE);
				}
			}

		} catch (NullPointerException npe) {
			Utils.LogError(TAG, " BindList NullPointerException", npe);
		} catch (Exception e) {
			Utils.LogError(TAG, " BindList", e);
		}
	}
	/**
	 * An empty search text asks the host to reload the whole category; any other text, such as
	 * "abc", becomes a search request for "abc" in mCategory. strFrom is only part of the
	 * signature.
	 */
	private void ReloadList(String strFrom, String SearchText) {
		try {
			Utils.Log(TAG," ReloadList SearchText = "+SearchText);
			if (SearchText.equals("")) {
				mRequestCallbacks.onContentCategoryRefreshRequest("load", mCategory);
			} else {
				mRequestCallbacks.onContentCategorySearchRequest(SearchText, mCategory);
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "SearchText", e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Save last state of UI
	 * **/
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the current category and the expanded row.
		outState.putString("contentCategory", mCategory);
		outState.putString("lastExpandedContent", ExpandedContent);
	}




	/**
	 * Entry point for the host. The list order (from first, search second) must match the indexes
	 * RefreshList reads. new Handler() binds to the calling thread's looper, so this must be
	 * called on a thread that has one. Binding then happens on a later pass of that loop.
	 */
	public void LoadContentData(CatalogItems mCateListItems, String mFromParam,
	                            String mCategory, String mSearchParam) {
		this.mCatelogItems = mCateListItems;
		this.mCategory = mCategory;
		ArrayList<String> paramList = new ArrayList<>();
		paramList.add(mFromParam);
		paramList.add(mSearchParam);
		new Handler().post(new RefreshList(paramList));
		Utils.Log(TAG," LoadContentData mFromParam = "+mFromParam+", mCategory = "+mCategory+", mSearchParam = "+mSearchParam);
	}

	@Override
	public void onRowClick(Object objRow) {
		//Intentionally left blank
	}

	@Override
	public void onRowExpanded(String appId) {
		//Store last expanded rows AppId
		ExpandedContent = appId;
	}

	/**
	 * Downloading needs both the data service and external storage reporting "true"; each missing
	 * condition gets its own alert.
	 */
	@Override
	public void onDownloadClick(Object objRow) {
		if (Utils.IsDataSvcAvailable(context)) {
			if(!Utils.getExternalStorateState().equalsIgnoreCase("true")) {
				//Data is present and external memory is not available
				MsgHelper.showSDCardFailAlert(getActivity());
			} else {
				new contentAsyncTask((CatalogItem) objRow, "download").execute(objRow);
			}
		} else {
			MsgHelper.showDataNotAvailableAlert(getActivity());
		}
	}

	/**
	 * Viewing only needs external storage, since the file is already on the device.
	 */
	@Override
	public void onViewClick(Object objRow) {
		//This is for content which was already downloaded
		//If external storage is available, view the content
		if(!Utils.getExternalStorateState().equalsIgnoreCase("true")) {
			//View click do not need data
			MsgHelper.showSDCardFailAlert(getActivity());
		} else {
			new contentAsyncTask((CatalogItem) objRow, "view").execute(objRow);
		}
	}

	@Override
	public void onUpdateClick(Object objRow) {
		//Download the latest updated version, overwriting the earlier content file
		if (Utils.IsDataSvcAvailable(context)) {
			if(!Utils.getExternalStorateState().equalsIgnoreCase("true")) {
				MsgHelper.showSDCardFailAlert(getActivity());
			} else {
				new contentAsyncTask((CatalogItem) objRow, "update").execute(objRow);
			}
		} else {
			MsgHelper.showDataNotAvailableAlert(getActivity());
		}
	}

	/**
	 * Only shows the confirmation dialog, tagged with this fragment's TAG and carrying the row's
	 * app id; no file is deleted here.
	 */
	@Override
	public void onDeleteClick(Object objRow) {
		DialogUtils.showDialogFragment((FragmentActivity) act, TAG + DialogTAG.DeleteConfirm,
				0, (String) getResources().getText(R.string.ContentDeleteConfirmMsgHead),
				(String) getResources().getText(R.string.ContentDeleteConfirmMsg),
				((CatalogItem) objRow).getAppId());
	}

	class RefreshList implements Runnable {
		String mFromParam = "";

		String mSearchParam = "";

		public RefreshList(Object objParam) {
			ArrayList<String> paramList = (ArrayList<String>)objParam;
			mFromParam = Utils.cStr(paramList.get(0));
			mSearchParam = Utils.cStr(paramList.get(1));
		}

		@Override
		public void run() {
			try {
				// Stops the refresh indicator before the list is rebound.
				listpull.onRefreshComplete();
				Utils.Log(TAG," aUpdateUIRunnable mFromParam = "+mFromParam+". mSearchParam = "+mSearchParam);
				BindList(mFromParam,mSearchParam);
				Utils.Log(TAG," UpdateUIRunnable ends");

			} catch (Exception e) {
				Utils.LogError(TAG, "UpdateUIRunnable", e);
			}
		}

	}

	/**
	 * Mode is "download", "update" or "view". The result is a two-item list: the mode, then the
	 * error code as a string.
	 */
	class contentAsyncTask extends AsyncTask<Object, Void, Object> {

		String Mode = "";
		CatalogItem mCatalogItem = null;
		int mErrorCode = 0;

		public contentAsyncTask(CatalogItem contentItem, String strMode) {
			mCatalogItem = contentItem;
			Mode = strMode;
		}

		@Override
		protected Object doInBackground(Object... params) {

			// Locks on this task instance itself.
			synchronized (this) {
				try {
					// The busy dialog is dismissed here on failure, or else at the end of
					// UpdateUIRunnable_Content.
					DialogUtils.showProgressDialog(context, (FragmentActivity) act,
							DialogType.Dialog_Busy_Downloading, "FragmentProgressDialog", mCatalogItem.getAppName());
					boolean isDownloadSuccess = false;
					// Trace: a failed download skips decoding. A successful download or update
					// decodes. "view" decodes the already downloaded file without downloading.
					if (Mode.equals("download") || Mode.equals("update")) {
						//Download the content
						isDownloadSuccess = downloadDocument(mCatalogItem);
						if(!isDownloadSuccess) {
							DialogUtils.dismissProgressDialog();
						}
					}
					//View will also call this part, ensuring isDownloadSuccess is not set
					if (isDownloadSuccess || Mode.equals("view")) {
						//Decrypt the content
						if(!getDecryptedDocument(mCatalogItem)){
							DialogUtils.dismissProgressDialog();
						}
					}

					// Copies the shared code so the result carries the value seen at the end of
					// this task.
					mErrorCode = errorCode;
				} catch (Exception e) {
					Utils.LogError(TAG, "contentAsyncTask", e);
				}
			}
			//The first index is for download/update/view, the second is for error code if any
			ArrayList<String> outList = new ArrayList<>();
			outList.add(Mode);
			// Stored as text and parsed back with Utils.cInt in UpdateUIRunnable_Content.
			outList.add(Utils.cStr(mErrorCode));
			return (Object) outList;
		}
		/*To perform downloading or viewing of content based on Mode and
		showing error message prompts in UIThread*/
		@Override
		protected void onPostExecute(Object result) {
			if (!this.isCancelled()) {
				handler.post(new UpdateUIRunnable_Content(result, mCatalogItem));
			}
		}
	}

	/**
	 * Runs on the UI thread. A nonzero code shows its alert and resets the shared errorCode. Code
	 * 0 opens the decoded file if it exists, and otherwise shows the file-not-found alert.
	 */
	class UpdateUIRunnable_Content implements Runnable {
		String mMode = "";
		CatalogItem mCatalogItem = null;
		int mErrorCode = 0;
		public UpdateUIRunnable_Content(Object objParam, CatalogItem contentItem) {
			ArrayList<String> paramList = (ArrayList<String>)objParam;
			mMode = Utils.cStr(paramList.get(0));
			mErrorCode = Utils.cInt(paramList.get(1));
			mCatalogItem = contentItem;
		}

		@Override
		public void run() {
			try {
				if (mErrorCode != 0) {
					MsgHelper.showErrorAlert(mErrorCode, act);
					errorCode = 0;
				} else {
					File decryptedfile = new File(ContentUtils.getEnterpriseDirectory(),
							mCatalogItem.getDecryptedFilename());
					if (decryptedfile.exists()) {
						ViewContent(mCatalogItem.getDecryptedFilename(),
								decryptedfile, mCatalogItem);
					} else {
						MsgHelper.showFileNotFoundAlert(act);
					}
				}
				// Checked after both branches, because a missing encrypted file sets errorCode 1
				// and the dirty flag together.
				if (isListDirty) {
					isListDirty = false;
					mRequestCallbacks.onContentCategoryListDirty();
				}
				DialogUtils.dismissProgressDialog();

			} catch (Exception e) {
				Utils.LogError(TAG, "UpdateUIRunnable_Content", e);
			}
		}
	}

	/**
	 * On a returned file it records the encoded and decoded names, marks the item installed at its
	 * catalog version, and flags the list dirty. A null file sets errorCode 3. An exception from
	 * the download itself returns false and leaves errorCode unchanged.
	 */
	private boolean downloadDocument(CatalogItem contentItem) {
		File contentfile = null;
		try {
			contentfile = ContentUtils.downloadContentFile(contentItem,
					contentItem.getCatalogFileName(),
					contentItem.getEncodedCatalogFileName());
		} catch (Exception e) {
			Utils.LogError(TAG, "downloadDocument", e);
			return false;
		}
		try {
			if (contentfile != null) {
				contentItem.setEncryptedFilename(contentItem.getEncodedCatalogFileName());
				contentItem.setDecryptedFilename(contentItem.getDecodedCatalogFileName());
				contentItem.setIsContentInstalled(true);
				contentItem.setContentInstalledVersion(contentItem.getAppVersion());
				isListDirty = true;
				return true;
			} else {
				errorCode = 3;
				return false;
			}
		} catch (Exception e) {
			Utils.LogError(TAG, "downloadDocument", e);

		}
		return true;
	}

	/**
	 * Needs a non-empty directory path and an existing encrypted file. Otherwise it sets errorCode
	 * 1 and marks the list dirty. A decode failure also sets errorCode 1 and returns false.
	 */
	private boolean getDecryptedDocument(CatalogItem contentItem) {
		String directory = ContentUtils.getEnterpriseDirectoryPath();
		File encyptedfile = new File(ContentUtils.getEnterpriseDirectory(),
				contentItem.getEncryptedFilename());
		if (!directory.equals("") && encyptedfile.exists()) {
			try {
				// The paths are joined by plain concatenation, so they rely on the directory path
				// ending with its own separator.
				String encryptedFileName = directory + contentItem.getEncryptedFilename();
				String decryptedFileName = directory + contentItem.getDecryptedFilename();
				// Reads the Base64 text of the encrypted file and writes the decoded bytes to the
				// decrypted filename.
				Base64.decodeFileToFile(encryptedFileName, decryptedFileName);
				return true;
			} catch (Exception e) {
				Utils.LogError(TAG, "getDecryptedDocument", e);
				errorCode = 1;
			}
		} else {
			errorCode = 1;
			isListDirty = true;
		}
		return false;
	}

	/**
	 * Uses the item's MIME type, or one guessed from the filename when that is empty. Images,
	 * audio and video go to the host with media type 1, 2 or 3. Any other file opens through an
	 * ACTION_VIEW intent with request code 12. When MainActivity isn't running, all decoded files
	 * are deleted instead of opened.
	 */
	private void ViewContent(String strDecryptedFilename, File file, CatalogItem contentItem) {
		try {
			String mimeType = contentItem.getMimeType();
			if (mimeType.equals("")) {
				mimeType = ContentUtils.getMimeType(strDecryptedFilename);
			}
			//Opens the content only if in foreground else deleting the decrypted file
			if (MainActivity.isRunning()) {
				if (ContentUtils.isImageContent(strDecryptedFilename)) {
					mRequestCallbacks.onContentCategoryClick(contentItem.getAppName(),
							file.getPath(), 1);
				} else if (ContentUtils.isAudioContent(strDecryptedFilename)) {
					mRequestCallbacks.onContentCategoryClick(contentItem.getAppName(),
							file.getPath(), 2);
				} else if (ContentUtils.isVideoContent(strDecryptedFilename)) {
					mRequestCallbacks.onContentCategoryClick(contentItem.getAppName(),
							file.getPath(), 3);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri fileUri = Uri.parse("file://" + file.getPath());
					// With no known type, only the URI is set, so the system chooses a viewer from
					// the URI alone.
					if (mimeType.equals("")) {
						intent.setData(fileUri);
						Utils.Log(TAG, "OpenDocViewer MimeType = unknown");
					} else {
						intent.setDataAndType(fileUri, mimeType);
					}
					act.startActivityForResult(intent, 12);
				}
			}
			else {
				//Abrupt closing of app, cleaning all decrypted files
				ContentUtils.deleteDecryptedContentFiles("alldec");
			}
		} catch (ActivityNotFoundException noActivity){
			// Raised by startActivityForResult when no installed app handles the intent.
			MsgHelper.showNoAppsForContentAlert(getActivity());
		} catch (Exception e) {
			Utils.LogError(TAG, "ViewContent", e);
		}
	}

	@Override
	public void onPause() {
		Utils.Log(TAG, "onPause");
		// Dismisses any busy dialog so it doesn't stay on screen while the fragment is paused.
		DialogUtils.dismissProgressDialog();
		super.onPause();
	}


}
