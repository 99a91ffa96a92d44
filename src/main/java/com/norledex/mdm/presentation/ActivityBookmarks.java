/*
 * Hosts a three-tab screen of Bookmarks, My Bookmarks and History, whose action-bar tabs and
 * ViewPager pages are kept in step by the two listeners set up in onCreate. Picking a bookmark or
 * pressing home ends the activity with RESULT_OK, and a picked bookmark's URL is returned under
 * Bookmark_url. Confirming a delete dialog from the history or my-bookmarks fragment clears that
 * stored list and refreshes the fragment if it is showing. Lifecycle methods keep a static running
 * flag and the app-password timeout check, and a local broadcast about a password reset opens a
 * dialog only while that flag is set.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.norledex.mdm.AppAuth;
import com.norledex.mdm.DataContext;
import com.norledex.mdm.R;
import com.norledex.mdm.constant.DialogTAG;
import com.norledex.mdm.constant.SP.BrowserSPConstants;
import com.norledex.mdm.controller.BookmarkPagerAdapter;
import com.norledex.mdm.presentation.dialog.FragmentDialog;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.presentation.ui.CustomHeader;
import com.norledex.mdm.presentation.ui.FragmentHelper;
import com.norledex.mdm.util.AppPasswordUtils;
import com.norledex.mdm.util.DialogUtils;
import com.norledex.mdm.util.Utils;

public class ActivityBookmarks extends AppCompatActivity implements FragmentBookmarks.onBookmarkRequestListener,
        FragmentBrowserHistory.onBookmarkRequestListener, FragmentMyBookmarks.onBookmarkRequestListener,
        FragmentDialog.FragmentDialogListener {
    public static final String TAG = "ActivityBookmarks";
    private Context context = null;

    public static final String Bookmark_url = "bookmark_url";
    private ViewPager mPager;

    ActionBar mActionbar;
    final Activity activity = this;
    private DataContext objDC = null;
    /**
     * Set from the launching intent. It skips the password timeout check on the first resume and
     * is cleared after every resume.
     */
    private boolean startingAppActivity = false;

    /**
     * Static and volatile, so it is shared by all instances and visible to any thread calling
     * isRunning. It is true from onStart or onResume until onPause or onStop.
     */
    private static volatile boolean mRunning = false;

    public static boolean isRunning() {
        return mRunning;
    }

    @Override
    public void onPause() {
    	mRunning = false;
    	DataContext objDC = new DataContext();
        // Records the time of leaving when app passwords are on, so that isTimeOut can later
        // measure the time spent away.
        if(objDC.IsAppPasswordEnabled() && !startingAppActivity){
            AppPasswordUtils.updatePwdTime(context, objDC);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        mRunning = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // objDC stays null if onCreate failed before assigning it, so it is created here when
        // needed.
        if(objDC == null){
            objDC = new DataContext();
        }
        new AppAuth().RestartAllServices("ActivityBrowser_Resume", this, objDC);
        mRunning = true;
    }
    
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        Utils.Log(TAG,"onResumeFragments");
        // On each resume other than the first after an in-app launch, a timed-out app password
        // brings up the password dialog before the screen can be used.
        if(!startingAppActivity){
            DataContext objDC = new DataContext();
            if(objDC.IsAppPasswordEnabled() && AppPasswordUtils.isTimeOut(objDC)) {
                AppPasswordUtils.showPasswordDialog("open", (FragmentActivity) activity);
            }
        }
        startingAppActivity = false;
        Utils.CheckAppDisable(activity);
    }

    @Override
    public void onStart(){
    	mRunning = true;
    	super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup is inside one try: a failure is logged and the activity stays open with
        // whatever steps had already finished.
        try{
        context = this;
        objDC = new DataContext();
        Utils.Log(TAG, TAG + " - onCreate");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                                                            new IntentFilter(AppPasswordUtils.appPwdResetIntentAction));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CustomHeader.loadTitlebar(this);
        getSupportActionBar().setTitle("Bookmarks");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setLogo(R.drawable.web);
        setContentView(R.layout.activity_bookmarks);

        mActionbar = getSupportActionBar();
        mActionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mPager = (ViewPager) findViewById(R.id.pager);
        // Swiping pages selects the matching tab, and the tab listener below moves the pager when
        // a tab is chosen; together they keep tabs and pages in sync.
        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mActionbar.setSelectedNavigationItem(position);
            }
        };
        mPager.setOnPageChangeListener(pageChangeListener);

        FragmentManager fm = getSupportFragmentManager();

        BookmarkPagerAdapter pageAdapter = new BookmarkPagerAdapter(fm);
        mPager.setAdapter(pageAdapter);

        mActionbar.setDisplayShowTitleEnabled(true);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };

        // The tab order sets the page indexes used later: Bookmarks 0, My Bookmarks 1, History 2.
        ActionBar.Tab tab = mActionbar.newTab().setText(R.string.Bookmarks)
                .setTabListener(tabListener);
        mActionbar.addTab(tab);

        ActionBar.Tab tab1 = mActionbar.newTab().setText(R.string.MyBookmarks)
                .setTabListener(tabListener);
        mActionbar.addTab(tab1);

        ActionBar.Tab tab2 = mActionbar.newTab().setText(R.string.History)
                .setTabListener(tabListener);
        mActionbar.addTab(tab2);

        // With no startingappactivity extra the flag stays false, so the password check runs on
        // the first resume.
        if (getIntent() != null && getIntent().hasExtra("startingappactivity")) {
            startingAppActivity = Utils.cBool(getIntent().getBooleanExtra("startingappactivity", false));
        }
        Utils.Log(TAG,"startingAppActivity = "+startingAppActivity);
    }catch (Exception e){
        Utils.LogError(TAG,"onCreate", e);
    }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

     @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
       return super.onPrepareOptionsMenu(menu);
     }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch(item.getItemId()) {
            case android.R.id.home:
            	FinishActivity();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void FinishActivity() {
        try {
        	setResult(RESULT_OK, new Intent());
            this.finish();
        } catch (Exception ex) {
            Utils.Log(TAG, "ActivityBookmarks FinishActivity Err = " + ex.getMessage());
        }
    }
    
    @Override
    public void onBookmarkClick(String URL) {
        final Intent intent = new Intent();
        intent.putExtra(Bookmark_url, URL);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String NewPass, String TAG) {

        // Tag under which the pager adapter registers the current page fragment
        String tag = "android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem();
        // TAG here is the dialog tag parameter, which hides the class constant, so this log entry
        // uses the dialog's tag.
        Utils.Log(TAG, " mPager.getCurrentItem(): " +mPager.getCurrentItem());

        // Dialog tags are built from the fragment's simple class name plus DeleteConfirm, so each
        // branch matches the fragment that opened the dialog.
        if (TAG.equals(FragmentBrowserHistory.class.getSimpleName() + DialogTAG.DeleteConfirm)) {
            //delete history
            if (objDC != null) {
                // Make Pref Empty String
                objDC.setPS(BrowserSPConstants.WebHistory, "");
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            // The History fragment is refreshed only when index 2 is showing; if it is not found,
            // only the stored history is cleared.
            if (mPager.getCurrentItem() == 2 && fragment != null) {
                final FragmentBrowserHistory fhis = ((FragmentBrowserHistory) fragment);
                fhis.updateList();
            }

            supportInvalidateOptionsMenu();
            MsgHelper.showBrowserHistoryClearedMsg(this);

        } else if (TAG.equals(FragmentMyBookmarks.class.getSimpleName() + DialogTAG.DeleteConfirm)) {
            //delete DATA
            if (objDC != null) {
                // Make Pref Empty String
                objDC.setPS(BrowserSPConstants.WebFavs, "");
            }

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            // Same pattern for My Bookmarks at index 1.
            if (mPager.getCurrentItem() == 1 && fragment != null) {
                ((FragmentMyBookmarks) fragment).updateList();
            }

            supportInvalidateOptionsMenu();
            MsgHelper.showBookmarkClearedMsg(this);
        }
       else if (TAG.equals(DialogTAG.resetMDMppPwd)) {
           // Removes any open password-entry dialog before showing the set-password dialog, so the
           // two are not shown at once.
           FragmentHelper.removeFragment((FragmentActivity) activity, "EnterPasswordDialogFragment");
           AppPasswordUtils.showPasswordDialog("setpassword", (FragmentActivity) activity);
           NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
           mNotifyMgr.cancel(100);
       }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Handles the password-reset broadcast registered in onCreate. When the activity is not
     * running the broadcast is dropped and no dialog appears.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mRunning) {
                DialogUtils.showDialogFragment((FragmentActivity) activity, DialogTAG.resetMDMppPwd, 32, context.getResources().getString(R.string.passwordReset_NotificationHeader),
                        context.getResources().getString(R.string.passwordReset_NotificationMessage), "");
            }
        }
    };
}
