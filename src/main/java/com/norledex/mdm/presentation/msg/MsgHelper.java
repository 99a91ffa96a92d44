/*
 * Shows short AppMsg banners inside an activity in a few preset styles. showAppMsg is the single
 * path: it maps the style int to an AppMsg style and builds the message, using a layout with a
 * remove button for sticky ones. It then applies priority, an optional parent, gravity and
 * optional slide animation, and shows the message. Almost all of the other helpers send a string
 * resource with the info style, Integer.MAX_VALUE priority, top gravity, no animation and no
 * parent. showErrorAlert maps numeric codes to four of them.
 */
package com.norledex.mdm.presentation.msg;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.devspark.appmsg.AppMsg;
import com.norledex.mdm.R;

/**
 * Shows AppMsg notifications in predefined styles.
 */
public class MsgHelper {
  /**
   * Values matched by the switch in showAppMsg; any other int falls through to the
   * AppMsg.STYLE_CONFIRM default.
   */
  public static final int style_alert = 1;
  public static final int style_confirm = 2;
  public static final int style_info = 3;
  public static final int style_sticky = 4;

  private static final String TAG = " MsgHelper ";

  public static void showAppMsg (Activity activity, CharSequence text, int style, int priority,
      int layoutGravity, boolean animated, ViewGroup parent) {
    AppMsg.Style s = AppMsg.STYLE_CONFIRM;
    // Stays null unless the sticky branch builds a custom message, which decides whether the plain
    // makeText below runs.
    AppMsg appMsg = null;
    switch (style) {
      case style_alert:
        // The three timed styles share the same first argument and differ only in color resource.
        s = new AppMsg.Style(2000, R.color.alert);
        break;

      case style_confirm:
        s = new AppMsg.Style(2000, R.color.confirm);
        break;

      case style_info:
        s = new AppMsg.Style(2000, R.color.info);
        break;

      case style_sticky:
        // Sticky messages stay until the user taps the remove button
        s = new AppMsg.Style(-1, R.color.sticky);

        // Built here rather than below because the sticky layout holds the remove button that gets
        // the click listener.
        appMsg =
            AppMsg.makeText(activity, text, s, R.layout.sticky);
        appMsg.getView().findViewById(R.id.remove_btn)
          .setOnClickListener(new CancelAppMsg(appMsg));
        break;
    }
    // Reached with null for the alert, confirm and info styles and for unknown style values, which
    // all use the default layout.
    if (appMsg == null)  {
      appMsg = AppMsg.makeText(activity, text, s);
    }
    appMsg.setPriority(priority);
    // A null parent leaves the default container chosen by AppMsg.
    if(parent != null) {
      appMsg.setParent(parent);
    }
    appMsg.setLayoutGravity(layoutGravity);
    // Without this call the message keeps AppMsg's default animations.
    if (animated) {
      appMsg.setAnimation(android.R.anim.slide_in_left,
          android.R.anim.slide_out_right);
    }

    appMsg.show();
  }

  public static void showDataNotAvailableAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getString(R.string.AppNoDataAccessMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }

  public static void showNonMarketAppsAllowedAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getString(R.string.AppNonMarketMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }

  public static void showContentDownloadFailAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.ContentDownloadFailMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }

  public static void showAppInstallationFailAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.AppInstallationFailMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }

  public static void showNoAppsForContentAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.NoAppsForContentMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }

  public static void showSDCardFailAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.SDCardFailMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }

  public static void showFileNotFoundAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.FileNotFoundMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }
  
  public static void showBookmarkAddedMsg (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.BookmarkAddedMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }
  
  public static void showBookmarkClearedMsg (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.BookmarksClearedMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }
  
  public static void showBrowserHistoryClearedMsg (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.BrowserHistoryClearedMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }
  
  public static void showRestrictedURLAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.RestrictedURLMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }

  /**
   * Code 1 shows file-not-found, 2 no-apps-for-content, 3 content-download-fail and 4
   * app-installation-fail; any other code shows nothing.
   */
  public static void showErrorAlert (int errCode, Activity activity) {
    switch (errCode) {
      case 1:
        showFileNotFoundAlert(activity);
        break;
        
      case 2:
        showNoAppsForContentAlert(activity);
        break;

      case 3:
        showContentDownloadFailAlert(activity);
        break;

      case 4:
        showAppInstallationFailAlert(activity);
        break;
    }
  }
  
  public static void showDeviceAdminRequiredAlert (Activity activity) {
    showAppMsg(activity, activity.getResources().getText(R.string.DeviceAdminReqdMsg),
        MsgHelper.style_info, Integer.MAX_VALUE, Gravity.TOP, false, null);
  }
  
  public static void showCustomErrorAlert (Activity activity, String errorMsg) {
    // Shows the caller's text as given instead of a string resource, with the same info-style
    // settings as the other helpers.
    showAppMsg(activity,errorMsg, MsgHelper.style_info,
        Integer.MAX_VALUE, Gravity.TOP, false, null);
  }
  
  /**
   * Holds the one AppMsg it was built for, so the remove button cancels exactly that message and
   * no other queued one.
   */
  static class CancelAppMsg implements View.OnClickListener {
    private final AppMsg mAppMsg;

    CancelAppMsg (AppMsg appMsg) {
      mAppMsg = appMsg;
    }

    public void onClick (View v) {
      mAppMsg.cancel();
    }
  }
}
