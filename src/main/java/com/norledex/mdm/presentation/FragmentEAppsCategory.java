/*
 * Shows the catalog apps of one category in a pull-to-refresh list with a search box, and lets the
 * user install, update, uninstall or open each app. The fragment loads no data itself: pulls, text
 * edits and IME actions become requests to the host activity through
 * onEAppsCategoryRequestListener. The host answers by calling LoadContentData, which posts
 * RefreshList to stop the refresh indicator and rebuild the adapter. Row actions come back through
 * onRowActionListener; install and update download the APK on an appAsyncTask, then post
 * UpdateUIRunnable_Download through handler to start the installer or show an error. The errorCode
 * field is shared between the download worker and that UI runnable.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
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
import com.norledex.mdm.common.AppCatalogItems;
import com.norledex.mdm.common.CatalogItem;
import com.norledex.mdm.common.PullToRefreshBase;
import com.norledex.mdm.common.PullToRefreshView;
import com.norledex.mdm.constant.DialogType;
import com.norledex.mdm.controller.ContentCategoryListAdaper;
import com.norledex.mdm.controller.onRowActionListener;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.AppUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class FragmentEAppsCategory extends Fragment implements onRowActionListener {

    /**
     * Set in onAttach; every refresh and search request goes through it, so the host has to
     * implement the interface before any list load.
     */
    private onEAppsCategoryRequestListener mRequestCallbacks;
    /**
     * Catalog last handed over by the host in LoadContentData; while it is null, BindList shows
     * the no-data text instead of a list.
     */
    private AppCatalogItems mCatelogItems;

    public static final String TAG = "FragmentEAppsCategory";
    private Context context;
    private Fragment frag = null;
    private Activity act = null;
    private View view;
    private DataContext objDC = null;

    private String mCategory = null;

    private ContentCategoryListAdaper listAdapter = null;
    /**
     * Identifier of the row last expanded. It is passed into each new adapter so that row reopens
     * after a rebind, and it is saved across recreation.
     */
    private String ExpandedContent = "";

    private PullToRefreshView listpull = null;
    private LinearLayout linearSearch = null;
    private EditText txtSearch = null;
    /**
     * Static, so it is shared by every instance of this fragment; initUI copies a non-empty value
     * into the search box.
     */
    private static String saved_strSearch = null;
    private TextView txtNOData = null;

    /**
     * Created only in initUI, on the thread that runs it, when the application is enabled;
     * appAsyncTask.onPostExecute posts the install step through it.
     */
    private Handler handler = null;
    /**
     * Set to 4 by downloadApp when no file comes back. appAsyncTask copies it into its result, and
     * UpdateUIRunnable_Download resets it to 0 after showing the alert.
     */
    private int errorCode = 0;


    @Override
    public void onAttach(Activity activity) {
        Utils.Log(TAG, " onAttach");
        super.onAttach(activity);

        // Fails at attach time, so later mRequestCallbacks calls never reach a host without the
        // interface.
        if (!(activity instanceof onEAppsCategoryRequestListener)) {
            throw new IllegalStateException("Activity must implement the onEAppsCategoryRequestListener interface.");
        } else {
            mRequestCallbacks = (onEAppsCategoryRequestListener) activity;
        }

    }

    public FragmentEAppsCategory() {
    }

    public interface onEAppsCategoryRequestListener {
        // Callback methods
        void onEAppsCategoryRefreshRequest(String fromParam, String mCategory);
        void onEAppsCategorySearchRequest(String Search, String mCategory);
        void onEAppsCategoryClick(String Id, String name, int position);
        void onEAppsCategoryListDirty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            frag = this;
            context = getActivity();
            act = frag.getActivity();
            Utils.Log(TAG, " FragmentEAppsCategory onCreate ");

            if (frag.getArguments() != null) {
                Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));
                // The category is the key for every request to the host and for
                // getCatelogListByCategory.
                mCategory = Utils.cStr(frag.getArguments().getString("contentCategory"));
            }
            // Saved state overrides the arguments, so after recreation the category and the
            // expanded row come from onSaveInstanceState.
            if (savedInstanceState != null) {
                mCategory = savedInstanceState.getString("contentCategory");
                ExpandedContent = savedInstanceState.getString("lastExpandedContent");
            }

            ((AppCompatActivity) act).setTitle(mCategory);


            view = inflater.inflate(R.layout.tabcontent, container, false);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            initUI();

        } catch (Exception ex) {
            // Any failure is only logged, and the view, possibly still null, is returned.
            Utils.LogError(TAG, "onCreateView", ex);
        }
        return view;
    }

    // Initialize the UI elements
    private void initUI() {
        // DataContext is created here without arguments; the refresh listener creates one with the
        // context if this is still null.
        if (objDC == null) {
            objDC = new DataContext();
        }

        try {
            // Check if Application is enabled in AppConfig
            if (objDC != null && objDC.IsApplicationEnabled()) {
                // When IsApplicationEnabled is false, every step below is skipped: no views are
                // looked up, no listeners are set, handler stays null and no refresh starts.
                if (listpull == null) {
                    listpull = (PullToRefreshView) view.findViewById(R.id.listpull);
                }
                if (linearSearch == null) {
                    linearSearch = (LinearLayout) view.findViewById(R.id.linearSearch);
                    linearSearch.setVisibility(View.GONE);
                }
                if (txtNOData == null) {
                    txtNOData = (TextView) view.findViewById(R.id.txtNOData);
                }
                txtSearch = (EditText) view.findViewById(R.id.txtSearch);
                txtSearch.setHint(R.string.hintsearch);

                // Listeners are attached before the saved search text is restored, so restoring it
                // fires afterTextChanged and sends a search request for that term.
                SetListeners();

                if (saved_strSearch != null && !saved_strSearch.equals("")) {
                    txtSearch.setText(saved_strSearch);
                }

                handler = new Handler();
                // Starts the refresh indicator; the list stays empty until the host calls
                // LoadContentData, whose RefreshList ends it.
                listpull.setRefreshing();
            }

        } catch (Exception ex) {
            Utils.LogError(TAG, "initUI", ex);
        }
    }


    private void SetListeners() {

        try {
            Utils.Log(TAG, " LoadContentList");

            listpull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    if (objDC == null) {
                        objDC = new DataContext(context);
                    }

                    // Only asks the host; the new list arrives later through LoadContentData.
                    mRequestCallbacks.onEAppsCategoryRefreshRequest("refresh", mCategory);


                    Utils.Log(TAG, " listpull setOnRefreshListener");
                }
            });

            txtSearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    Utils.Log(TAG, " txtSearch afterTextChanged");
                    txtSearch = (EditText) view.findViewById(R.id.txtSearch);
                    String strSearch = Utils.cStr(txtSearch.getText().toString());
                    // Every text change sends a request: empty text asks the host for a plain
                    // "load", any other text for a search (see ReloadList).
                    ReloadList("search", strSearch);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            txtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Go, Done and Search all resend the current text; true is returned for every
                    // action, so other IME actions are consumed as well.
                    if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Utils.Log(TAG, " EditorAction Done = performClick ");
                        ReloadList("search", Utils.cStr(txtSearch.getText().toString()));
                    }
                    return true;
                }
            });

        } catch (Exception ex) {
            Utils.LogError(TAG, "SetListeners", ex);
        }
    }

    /**
     * Builds a new adapter from the stored catalog on every call instead of updating the old one.
     * Rows are chosen by mCategory and strFrom in getCatelogListByCategory; strSearch only reaches
     * the log.
     */
    private void BindList(String strFrom, String strSearch) {

        try {
            if (txtNOData == null) {
                txtNOData = (TextView) view.findViewById(R.id.txtNOData);
            }
            Utils.Log(TAG, " BindList start strFrom = " + strFrom + ". strSearch = " + strSearch);

            if(mCatelogItems != null ) {

                Vector<CatalogItem> localAppList = mCatelogItems.getCatelogListByCategory(mCategory, strFrom);
                listAdapter = new ContentCategoryListAdaper(context, R.layout.rowcontentcategory, localAppList, this, ExpandedContent);

                // A refresh clears any search text; because setText fires afterTextChanged,
                // clearing also sends a "load" request to the host.
                if (strFrom.equalsIgnoreCase("refresh")) {
                    if (!Utils.cStr(txtSearch.getText()).equals("")) {
                        txtSearch.setText("");
                        txtSearch.clearFocus();
                    }
                }
                if (txtNOData != null) {
                    txtNOData.setVisibility(View.GONE);
                }

                Utils.Log(TAG, " BindList before binding.  listADUsers.getCount() = " + listAdapter.getCount());
                listpull.setAdapter(listAdapter);

                listpull.setFastScrollEnabled(false);
                listpull.setTextFilterEnabled(true);
            } else {
                // Display That No Data Available
                if (txtNOData != null) {
                    txtNOData.setVisibility(View.VISIBLE);
                }
            }

        } catch (java.lang.NullPointerException ex) {
            Utils.LogError(TAG, "BindList NullPointerException", ex);
        } catch (Exception ex) {
            Utils.LogError(TAG, "BindList", ex);
        }
    }


    /**
     * Chooses the request by the search text: "" becomes onEAppsCategoryRefreshRequest("load",
     * category), while "mail" becomes onEAppsCategorySearchRequest("mail", category). strFrom is
     * not passed on.
     */
    private void ReloadList(String strFrom, String mSearchParam) {
        try {
            Utils.Log(TAG, " ReloadList SearchText = " + mSearchParam);

            if (mSearchParam.equals("")) {
                mRequestCallbacks.onEAppsCategoryRefreshRequest("load", mCategory);
            } else {
                mRequestCallbacks.onEAppsCategorySearchRequest(mSearchParam,mCategory);
            }

        } catch (Exception ex) {
            Utils.LogError(TAG, "SearchText", ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones read back in onCreateView.
        outState.putString("contentCategory", mCategory);
        outState.putString("lastExpandedContent", ExpandedContent);
    }


    /**
     * Entry point for the host to deliver results; the given category replaces the current one.
     * from and search go into a two-item list in that order because RefreshList reads index 0 as
     * from and index 1 as search. Handler() binds to the calling thread's looper, so the list
     * update runs on the thread that called this.
     */
    public void LoadContentData(AppCatalogItems items, String from, String category, String search) {
        this.mCatelogItems = items;
        mCategory = category;

        ArrayList<Object> dataObj = new ArrayList<Object>();
        dataObj.add(from);
        dataObj.add(search);
        new Handler().post(new RefreshList(dataObj));
        Utils.Log(TAG, " LoadContentData mFromParam = " + from + ", mCategory = " + mCategory + ", mSearchParam = " + search);
    }

    @Override
    public void onRowClick(Object item) {
    }

    @Override
    public void onRowExpanded(String item) {
        // Kept so the next adapter built in BindList, and the saved state, keep the same row open.
        ExpandedContent = item;
    }

    @Override
    public void onDownloadClick(Object item) {

        // verify if Data Connection is Available
        if (Utils.IsDataSvcAvailable(context)) {
            // Storage state comes back as a string; only "true", in any case, counts as available,
            // and anything else shows the SD card alert.
            String sdcardState = Utils.getExternalStorateState();
            if (sdcardState.equalsIgnoreCase("true")) {
                // Install and update take the same download path; the action code only travels
                // through to UpdateUIRunnable_Download.
                new appAsyncTask((CatalogItem) item, "install").execute("");
            } else {
                MsgHelper.showSDCardFailAlert(getActivity());
            }
        } else {
            MsgHelper.showDataNotAvailableAlert(getActivity());
        }
    }

    @Override
    public void onDeleteClick(Object item) {
        try {
            CatalogItem catalogItem = (CatalogItem) item;
            AppUtils.startAppUninstall(catalogItem.getAppIdentifier(), getActivity(), 30);

        } catch (Exception ex) {
            Utils.LogError(TAG, "onDeleteClick", ex);
        }
    }

    @Override
    public void onUpdateClick(Object item) {
        if (Utils.IsDataSvcAvailable(context)) {
            String sdcardState = Utils.getExternalStorateState();
            if (sdcardState.equalsIgnoreCase("true")) {
                new appAsyncTask((CatalogItem) item, "update").execute("");
            } else {
                MsgHelper.showSDCardFailAlert(getActivity());
            }
        } else {
            MsgHelper.showDataNotAvailableAlert(getActivity());
        }
    }

    @Override
    public void onViewClick(Object item) {
        CatalogItem catalogItem = (CatalogItem) item;
        AppUtils.launchApp(catalogItem.getAppIdentifier(), getActivity());
    }

    /**
     * Stops the pull-to-refresh indicator before rebinding, so the indicator also stops when
     * BindList finds no catalog and shows the no-data text.
     */
    class RefreshList implements Runnable {
        String mFromParam = "";
        String mSearchParam = "";

        public RefreshList(Object data) {
            // Expects the two-item list built by LoadContentData; a shorter list throws here, in
            // the constructor.
            ArrayList<Object> dataObj = (ArrayList<Object>) data;

            mFromParam = Utils.cStr(dataObj.get(0));
            mSearchParam = Utils.cStr(dataObj.get(1));
        }

        @Override
        public void run() {

            try {

                listpull.onRefreshComplete();
                BindList(mFromParam, mSearchParam);

            } catch (Exception ex) {
                Utils.LogError(TAG, "UpdateUIRunnable", ex);
            }
        }
    }


    /**
     * Saves the APK as the app identifier plus ".apk", the same name UpdateUIRunnable_Download
     * later looks for in the download directory. It returns false with errorCode 4 when no file
     * comes back, and false with errorCode unchanged when an exception is thrown.
     */
    private boolean downloadApp(CatalogItem catalogItem, String mActionCode)
    {
        boolean status = false;

        try {
                String fileName = Utils.cStr(catalogItem.getAppIdentifier() + ".apk");
                File downloadApkFile = AppUtils.downloadAppToSDCard(Utils.cStr(catalogItem.getAppUrl()), fileName);
                if (downloadApkFile != null) {
                    status = true;
                } else {
                    errorCode = 4;
                    status = false;
                }

        } catch (Exception ex) {
            Utils.LogError(TAG, "downloadApp", ex);
        }
        return status;
    }

    class UpdateUIRunnable_Download implements Runnable {
        String apkName = "";
        String mActionCode = "";
        CatalogItem mCatalogItem = null;
        int mErrorCode = 0;

        /**
         * data is the list from appAsyncTask.doInBackground: index 0 is the action code and index
         * 1 the error code as a string, parsed back with cInt.
         */
        public UpdateUIRunnable_Download(Object data, CatalogItem catalogItem)
        {
            ArrayList<Object> dataObj = (ArrayList<Object>) data;

            mActionCode = Utils.cStr(dataObj.get(0));
            mErrorCode = Utils.cInt(dataObj.get(1));

            mCatalogItem = catalogItem;
            apkName = Utils.cStr(mCatalogItem.getAppIdentifier() + ".apk");
        }

        @Override
        public void run() {
            try {
                // A non-zero code, such as 4 after a failed download, shows the error alert and
                // resets the shared errorCode so the next task starts from 0. With code 0 the
                // installer is started only if the APK file is actually present.
                if (mErrorCode != 0) {
                    MsgHelper.showErrorAlert(mErrorCode, act);
                    errorCode = 0;
                } else {
                    File file = new File(AppUtils.getDownloadDirectory(), apkName);

                    if (file.exists()) {
                        int requestCode = 16;
                        AppUtils.startAppInstallForResult(file, act, requestCode);
                    } else {
                        MsgHelper.showAppInstallationFailAlert(act);
                    }
                }

                // The progress dialog is dismissed on both branches, after the alert or the
                // installer start.
                DialogUtils.dismissProgressDialog();
            } catch (Exception ex) {
                Utils.LogError(TAG, "UpdateUIRunnable_Download", ex);
            }
        }
    }

    /**
     * Downloads one catalog item in the background. The worker shows the busy dialog, downloads,
     * and returns [actionCode, errorCode as string]; onPostExecute forwards that list to
     * UpdateUIRunnable_Download through handler.
     */
    class appAsyncTask extends AsyncTask<Object, Void, Object> {
        String mActionCode = "";
        CatalogItem mCatalogItem = null;
        int mErrorCode = 0;

        public appAsyncTask(CatalogItem catalogItem, String actionCode)
        {
            mActionCode = Utils.cStr(actionCode);
            mCatalogItem = catalogItem;
        }

        @Override
        protected Object doInBackground(Object... args) {

            boolean status = false;

            synchronized (this) {
                try {

                    DialogUtils.showProgressDialog(context, (FragmentActivity) act, DialogType.Dialog_Busy_Downloading, "FragmentProgressDialog", mCatalogItem.getAppName());

                    // Only "install" and "update" download; any other code returns status false
                    // with whatever errorCode currently holds.
                    if (mActionCode.equals("install") || mActionCode.equals("update")) {
                        status = downloadApp(mCatalogItem, mActionCode);
                        if (!status) {
                            DialogUtils.dismissProgressDialog();
                        }
                    }

                    // Read after downloadApp, so a failure code set there is carried in the
                    // result.
                    mErrorCode = errorCode;
                } catch (Exception ex) {
                    Utils.LogError(TAG, "appAsyncTask", ex);
                }
            }
            ArrayList<Object> returnObj = new ArrayList<Object>();
            returnObj.add(mActionCode);
            returnObj.add(Utils.cStr(mErrorCode));

            return returnObj;
        }

        @Override
        protected void onPostExecute(Object returnObj) {
            DialogUtils.dismissProgressDialog();
            if (isCancelled()) {
                return;
            }

            // Posted through the handler created in initUI, so the install step runs on that
            // handler's thread.
            handler.post(new UpdateUIRunnable_Download(returnObj, mCatalogItem));
        }
    }

}
