/*
 * Builds branded Android title bars for activities and supplies small view helpers for table rows,
 * separators, dp conversion and view teardown. LoadTitlebar_Custom_Back delegates to
 * LoadTitlebar_Custom_Help, which requests the custom-title window feature, sets the content view,
 * reads branding strings through DataContext.getPS and applies them to the title text, title
 * background and buttons. LoadTitlebar_Custom_Back then resizes the title and wires the back
 * controls so that a click or touch-up runs Image_Back_Click, which returns RESULT_OK and finishes
 * the activity. The static title_backmode is shared by every activity in the process and selects
 * between button and image back controls. The window feature request must come before
 * setContentView, and title views can only be looked up after it.
 */
package com.norledex.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norledex.mdm.constant.SP.CustomBrandingSPConstants;
import com.norledex.mdm.presentation.ActivityManageSpace;
import com.norledex.mdm.presentation.MainActivity;
import com.norledex.mdm.presentation.ui.Text;
import com.norledex.mdm.util.Utils;

/**
 * Holds only static members; the one piece of mutable state is title_backmode, which both title
 * bar methods read on every call.
 */
public class UI {
    /**
     * Tag passed to every Utils.Log and Utils.LogError call here, so this class's log lines can be
     * filtered together.
     */
    public static final String TAG = "AMTELMDM_UI";
    /**
     * @param act            Activity running in
     * @param context        Context
     * @param res            Layout resource id for the content view
     * @param resCustomTitle resource id for the custom title layout, e.g. R.layout.titlebar_back
     * @param bTitle         unused
     * @param cat            when "options", the options button of the titlebar gets the branding colours
     * @param title          title text
     */
    private static void LoadTitlebar_Custom_Help(Activity act, Context context, int res, int resCustomTitle, boolean bTitle, String cat, String title) {
        // Set only by the outer catch blocks; when true, the method retries setContentView so the
        // activity still gets its layout even if title styling threw.
        boolean setupFailed = false;
        // True only when the window accepted FEATURE_CUSTOM_TITLE; it later chooses between
        // installing the custom title layout and calling the plain setTitle.
        boolean bCustomTitleSupported = false;
        // Decides whether branding is applied at all; it starts from the intent extras and the
        // activity class, and is forced on below whenever the custom title feature was granted.
        boolean bCustomTitle = false;
        try {
            try {
                // These null checks only log; execution continues either way, and a null activity
                // later throws inside the outer try.
                if (act == null) {
                    Utils.Log(TAG, "LoadTitlebar_Custom this is null");
                } else if (act.getIntent() == null) {
                    Utils.Log(TAG, "LoadTitlebar_Custom act.getIntent() is null");
                }
                try {
                    // requestWindowFeature must run before setContentView below, because Android
                    // rejects feature requests once content is set; any failure is logged and
                    // treated as unsupported.
                    if (act != null)
                        bCustomTitleSupported = act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                } catch (Exception ex) {
                    Utils.LogError(TAG, "LoadTitlebar_Custom_Help requestWindowFeature", ex);
                    bCustomTitleSupported = false;
                }
                Utils.Log(TAG, "bCustomTitleSupported " + bCustomTitleSupported);
                if (act != null && act.getIntent() != null) {
                    // Each of the three extras checked here can turn the branded title on by
                    // itself, and the later checks only ever set true, so any one of them is
                    // enough.
                    if (act.getIntent().hasExtra("WidgetID") && !Utils.cStr(act.getIntent().getStringExtra("WidgetID")).equals(""))
                        bCustomTitle = true;
                    else
                        bCustomTitle = false;

                    // Unlike WidgetID, this value is read through Utils.GetIntentExtra and must be
                    // non-empty.
                    if (act.getIntent().hasExtra("StatsFrom") && !Utils.GetIntentExtra("StatsFrom", act.getIntent()).equals(""))
                        bCustomTitle = true;

                    // For comp_extension, the presence of the key is enough; its value is never
                    // inspected.
                    if (act.getIntent().hasExtra("comp_extension"))
                        bCustomTitle = true;

                } else
                    bCustomTitle = false;
            } catch (Exception ex) {
                Utils.LogError(TAG, "LoadTitlebar_Custom_Help Widget", ex);
            }
            try {
                // Consulted only when no extra enabled branding; the activity's local class name
                // is compared case-insensitively with the simple names of MainActivity and
                // ActivityManageSpace.
                if (bCustomTitle == false && act != null && !Utils.cStr(act.getLocalClassName()).equals("")) {
                    if (Utils.cStr(act.getLocalClassName()).equalsIgnoreCase(MainActivity.class.getSimpleName()))
                        bCustomTitle = true;

                    if (Utils.cStr(act.getLocalClassName()).equalsIgnoreCase(ActivityManageSpace.class.getSimpleName()))
                        bCustomTitle = true;

                }
            } catch (Exception ex) {
                Utils.LogError(TAG, "LoadTitlebar_Custom_Help Classname", ex);
            }
            // When the feature was granted, branding is applied regardless of the checks above, so
            // those checks only matter when the custom title is unavailable.
            if (bCustomTitleSupported) bCustomTitle = true;

            // Content is set after the feature request and before any findViewById, because the
            // title views exist only once the window has inflated its layouts.
            act.setContentView(res);
            if (bCustomTitle) {//TitlebarLoad
                // Defaults are the app name as the title, a fixed hex text colour and no
                // background colour; each branding value below replaces its default only when the
                // stored string is non-empty.
                String Title = context.getString(R.string.activity_name);
                String TitleColor = "#ffffff";
                String TitleBGColor = "";
                DataContext dc = new DataContext();
                try {
                    // Each branding key is fetched twice, once for the emptiness test and once for
                    // the value.
                    if (!dc.getPS(CustomBrandingSPConstants.HomeHeader).equals(""))
                        Title = dc.getPS(CustomBrandingSPConstants.HomeHeader);
                    if (!dc.getPS(CustomBrandingSPConstants.HomeHeaderColor).equals(""))
                        TitleColor = dc.getPS(CustomBrandingSPConstants.HomeHeaderColor);
                    if (!dc.getPS(CustomBrandingSPConstants.HomeHeaderBGColor).equals(""))
                        TitleBGColor = dc.getPS(CustomBrandingSPConstants.HomeHeaderBGColor);

                } catch (Exception ex) {
                    Utils.LogError(TAG, "LoadTitlebar_Custom_Help PS", ex);
                }

                // When the feature was granted, the custom title layout is installed and styled;
                // otherwise only the standard window title is set.
                if (bCustomTitleSupported) {
                    if (act.getWindow() != null)
                        act.getWindow().setFeatureInt(
                                Window.FEATURE_CUSTOM_TITLE, resCustomTitle);

                    // The caller's title beats the branding header. For example, a title of
                    // "Settings" shows "Settings", while an empty title shows HomeHeader or, if
                    // that is empty too, the app name.
                    TextView txtTitle = (TextView) act.findViewById(R.id.txtTitle);
                    if (txtTitle != null) {
                        if (!Utils.cStr(title).equals("")) {
                            title = Utils.cStr(title);
                            txtTitle.setText(title);
                        } else {
                            txtTitle.setText(Title);
                        }
                        // The size is given in raw pixels, as returned by Text.getFontSize_large.
                        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                Text.getFontSize_large(context));
                        // An unparseable branding colour makes Color.parseColor throw
                        // IllegalArgumentException, which lands in the outer catch and triggers
                        // the fallback setContentView.
                        if (!TitleColor.equals(""))
                            txtTitle.setTextColor(Color.parseColor(TitleColor));
                    }

                    // All background-dependent styling, including the back and options buttons,
                    // happens only when a branding background colour is stored.
                    if (!TitleBGColor.equals("")) {
                        final LinearLayout lt = (LinearLayout) act.findViewById(R.id.linearTitle);
                        if (lt != null) {
                            // Three identical colour stops turn the gradient into a solid fill in
                            // the branding background colour.
                            int[] colours = new int[]{Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor)};
                            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colours);
                            lt.setBackgroundDrawable(gd);

                        }
                        Button btnBack;
                        // Used for all eight entries of setCornerRadii, which are the x and y
                        // radius in pixels for each of the four corners.
                        float radii = 5;
                        // Styled only in button mode; in image mode the back image keeps the look
                        // defined by its layout.
                        if (title_backmode == title_back_button) {
                            btnBack = (Button) act.findViewById(R.id.btnTitleBack);
                            if (btnBack != null) {
                                if (!TitleColor.equals(""))
                                    btnBack.setTextColor(Color.parseColor(TitleColor));
                                int[] colours2 = new int[]{Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor)};
                                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colours2);
                                gd.setCornerRadii(new float[]{
                                        radii, radii, radii, radii,
                                        radii, radii, radii, radii,
                                });
                                // A 1 px outline in the title text colour, drawn only when that
                                // colour is non-empty.
                                if (!TitleColor.equals(""))
                                    gd.setStroke(1, Color.parseColor(TitleColor));
                                btnBack.setBackgroundDrawable(gd);
                            }
                        }
                        if (Utils.cStr(cat).equalsIgnoreCase("options")) {
                            // The options button may be absent from a given title layout, hence
                            // the null check before styling.
                            Button btnOptions = (Button) act.findViewById(R.id.btnTitleOptions);
                            if (btnOptions != null) {
                                if (!TitleColor.equals(""))
                                    btnOptions.setTextColor(Color.parseColor(TitleColor));
                                int[] colours3 = new int[]{Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor)};
                                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colours3);
                                gd.setCornerRadii(new float[]{
                                        radii, radii, radii, radii,
                                        radii, radii, radii, radii,
                                });
                                if (!TitleColor.equals(""))
                                    gd.setStroke(1, Color.parseColor(TitleColor));
                                btnOptions.setBackgroundDrawable(gd);
                            }
                        }
                    }
                } else {
                    // Non-custom path with the same precedence: the caller's title, otherwise the
                    // branding header or app name, shown in the standard window title.
                    if (!Utils.cStr(title).equals(""))
                        act.setTitle(Utils.cStr(title));
                    else
                        act.setTitle(Title);
                }
            }
        } catch (OutOfMemoryError oom) {
            Utils.LogError(TAG, "LoadTitlebar_Custom_Help OutOfMemoryError", oom);
            setupFailed = true;
        } catch (Exception ex) {
            Utils.LogError(TAG, "LoadTitlebar_Custom_Help", ex);
            setupFailed = true;
        }
        // Fallback after any failure above: set the layout once more so the activity is not left
        // empty; errors in this retry are only logged.
        if (setupFailed)
            try {
                act.setContentView(res);
            } catch (OutOfMemoryError oom) {
                Utils.LogError(TAG, "LoadTitlebar_Custom_Help2 OutOfMemoryError", oom);
            } catch (Exception ex) {
                Utils.LogError(TAG, "LoadTitlebar_Custom_Help2", ex);
            }
    }

    /**
     * Styles one button like the title bar's back button: branding text colour, extra-small font,
     * a solid rounded background in the branding background colour and a 1 px outline in the text
     * colour.
     */
    public static void LoadTitleButton(Button btnBack) {
        try {

            String TitleColor = "#ffffff";
            String TitleBGColor = "";
            DataContext dc = new DataContext();
            try {
                if (!dc.getPS(CustomBrandingSPConstants.HomeHeaderColor).equals(""))
                    TitleColor = dc.getPS(CustomBrandingSPConstants.HomeHeaderColor);
                if (!dc.getPS(CustomBrandingSPConstants.HomeHeaderBGColor).equals(""))
                    TitleBGColor = dc.getPS(CustomBrandingSPConstants.HomeHeaderBGColor);

            } catch (Exception ex) {
                Utils.LogError(TAG, "LoadTitleButton. PS", ex);
            }
            float radii = 5;
            if (btnBack != null) {
                // Text colour and size are applied before the background is built, so they stay in
                // place even if building the background throws and is caught below.
                if (!TitleColor.equals(""))
                    btnBack.setTextColor(Color.parseColor(TitleColor));
                btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_xsmall(Utils.GetContext(null)));
                int[] colours2 = new int[]{Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor), Color.parseColor(TitleBGColor)};
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colours2);
                gd.setCornerRadii(new float[]{radii, radii, radii, radii, radii, radii, radii, radii,});
                if (!TitleColor.equals(""))
                    gd.setStroke(1, Color.parseColor(TitleColor));
                btnBack.setBackgroundDrawable(gd);
            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "LoadTitleButton", ex);
        }
    }

    /**
     * Entry point for screens with a back control. It builds the title bar with the titlebar_back
     * layout through LoadTitlebar_Custom_Help, then resizes the title and makes each back control
     * finish the activity. cat becomes the back control's tag and decides whether that control is
     * visible.
     */
    public static void LoadTitlebar_Custom_Back(
            final Activity act, final Context context, int res,
            final String cat, String title) {
        // Stays true if the helper call throws; otherwise it is true only for a non-empty cat, and
        // false hides the back button or image.
        boolean bOptions = true;

        try {
            // An empty cat is passed, so this path never styles the options button.
            LoadTitlebar_Custom_Help(act, context, res, R.layout.titlebar_back,
                    true, "", title);
            bOptions = !(Utils.cStr(cat).equals(""));
        } catch (Exception ex) {
            Utils.LogError(TAG, "LoadTitlebar_Custom_Back",
                    ex);
        }

        try {
            TextView txtTitle_Back = (TextView) act.findViewById(R.id.txtTitle);
            if (txtTitle_Back != null) {
                // A weight of 0.9 pairs with the 0.1 weight given to the back image below, so in
                // image mode the title takes most of the row.
                TableRow.LayoutParams lp = new TableRow.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT, (float) 0.9);
                lp.gravity = Gravity.CENTER;
                txtTitle_Back.setLayoutParams(lp);
                // Re-applies the caller's title after the layout change; an empty title keeps
                // whatever text the helper set.
                if (!Utils.cStr(title).equals(""))
                    txtTitle_Back.setText(Utils.cStr(title));

            }
        } catch (Exception ex) {
            Utils.LogError(TAG, "LoadTitlebar_Custom_Back txtTitle_Back", ex);
        }

        try {
            // Reads the shared static mode, so changing title_backmode switches every later screen
            // between the button branch and the image branch.
            if (title_backmode == title_back_button) {
                Utils.Log(TAG,
                        "title_backmode = button");

                Button btnBack = (Button) act.findViewById(R.id.btnTitleBack);
                // A hidden button is still configured below, so it would behave correctly if made
                // visible later.
                if (!bOptions && btnBack != null) {
                    btnBack.setVisibility(View.GONE);
                }
                if (btnBack != null) {
                    btnBack.setText("Back");
                    btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_xsmall(context));
                    // The category is stored under the R.string.category tag key on the view that
                    // Image_Back_Click receives.
                    btnBack.setTag(R.string.category, cat);
                    btnBack.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                Image_Back_Click(view, context, act);
                            } catch (Exception ex) {
                                Utils
                                        .LogError(
                                                TAG,
                                                "LoadTitlebar_Custom_Back Back",
                                                ex);
                            }

                        }
                    });
                    // This listener consumes ACTION_DOWN so it also receives ACTION_UP, and it
                    // runs the back action on UP. Because it returns true, the view's own click
                    // handling does not run for touches, and the click listener covers only clicks
                    // raised without touch, such as performClick.
                    btnBack.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                return true; // if you want to handle the touch
                                // event
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                try {
                                    Image_Back_Click(v, context, act);
                                } catch (Exception ex) {
                                    Utils
                                            .LogError(
                                                    TAG,
                                                    "LoadTitlebar_Custom_Back Back_Touch",
                                                    ex);
                                }
                                return true; // if you want to handle the touch
                                // event
                            }
                            // Other actions, such as MOVE or CANCEL, are not consumed and fall
                            // through to the view's default handling.
                            return false;
                        }
                    });

                    // Button mode replaces the layout params with wrap-content and centred
                    // gravity, without weight.
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    btnBack.setLayoutParams(lp);

                }

            } else if (title_backmode == title_back_image) {
                Utils.Log(TAG,
                        "title_backmode = image ");
                ImageView btnImgBack = (ImageView) act.findViewById(R.id.imgBack);
                if (!bOptions && btnImgBack != null)
                    btnImgBack.setVisibility(View.GONE);
                if (btnImgBack != null) {
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, (float) 0.1);
                    lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    // Padding is 4 raw pixels, while the maximum size is 32 dp converted to pixels
                    // for the current density.
                    btnImgBack.setPadding(4, 4, 4, 4);
                    btnImgBack.setLayoutParams(lp);
                    btnImgBack.setMaxWidth(dpToPx((float) 32,
                            context));
                    btnImgBack.setMaxHeight(dpToPx((float) 32,
                            context));
                    btnImgBack.setTag(R.string.category, cat);
                    btnImgBack.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            try {
                                Image_Back_Click(view, context, act);
                            } catch (Exception ex) {
                                Utils
                                        .LogError(
                                                TAG,
                                                "LoadTitlebar_Custom_Back Category_Back",
                                                ex);
                            }

                        }
                    });

                    // Same DOWN/UP handling as the button's touch listener: consume DOWN, act on
                    // UP, and leave other actions unconsumed.
                    btnImgBack.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                return true; // if you want to handle the touch
                                // event
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                try {
                                    Image_Back_Click(v, context, act);
                                } catch (Exception ex) {
                                    Utils
                                            .LogError(
                                                    TAG,
                                                    "LoadTitlebar_Custom_Back Category_Back_Touch",
                                                    ex);
                                }
                                return true; // if you want to handle the touch
                                // event
                            }
                            return false;
                        }
                    });
                }
            }

            // When the layout contains linearTitleBack, the whole back area also acts as a back
            // target; it has only a touch listener, so it responds to touches but not to
            // performClick.
            LinearLayout linearTitleBack = (LinearLayout) act
                    .findViewById(R.id.linearTitleBack);
            if (linearTitleBack != null) {
                linearTitleBack.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            return true; // if you want to handle the touch
                            // event
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            try {
                                Image_Back_Click(v, context, act);
                            } catch (Exception ex) {
                                Utils
                                        .LogError(
                                                TAG,
                                                "LoadTitlebar_Custom_Back linearTitleBack_Touch",
                                                ex);
                            }
                            return true; // if you want to handle the touch
                            // event
                        }
                        return false;
                    }
                });

            }
        } catch (OutOfMemoryError oom) {
            Utils.LogError(TAG,
                    "LoadTitlebar_Custom_Back OutOfMemoryError",
                    oom);
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "LoadTitlebar_Custom_Back", ex);
        }

    }

    /**
     * Shared back action: hands an Intent aimed at MainActivity with RESULT_OK to the caller that
     * started this activity for a result, then finishes the activity.
     */
    private static void Image_Back_Click(View vw, Context context, Activity act) {
        try {
            Utils.cStr(vw.getTag(R.string.category));
            act.setResult(Activity.RESULT_OK, new Intent(context, MainActivity.class));
            act.finish();
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "Image_Back_Click", ex);

        }
    }

    /**
     * Walks the view tree depth-first. It clears each background's callback so the drawable no
     * longer refers to its view, recurses into every child, and only then removes that group's
     * children. A null view throws inside the try and is only logged.
     */
    public static void unbindDrawables(View view) {
        try {
            if (view.getBackground() != null)
                view.getBackground().setCallback(null);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "unbindDrawables", ex);
        }
    }

    /**
     * Teardown for the view whose id is resMain: unbinds its drawables, then asks the VM to
     * collect garbage, which is only a hint. Each step has its own catch, so a failure in the
     * first does not stop the second.
     */
    public static void CleanUpGUI(Context context, Activity act, int resMain) {
        try {
            unbindDrawables(act.findViewById(resMain));
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "CleanUpGUI unbindDrawables", ex);
        }
        try {
            System.gc();
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "CleanUpGUI GC", ex);
        }

    }

    /**
     * Builds a row with one padded, left-aligned cell in the normal font, dark grey for style
     * "extra" and the standard text colour otherwise. style must be non-null, since
     * equalsIgnoreCase is called on it and this method has no catch.
     */
    public static TableRow GetTableRowOne(Context context, String msg, String style) {

        TextView txtTest;
        txtTest = new TextView(context);
        txtTest.setText(msg);
        txtTest.setGravity(Gravity.LEFT);
        txtTest.setPadding(4, 4, 4, 4);

        txtTest.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(context));
        // A weight of 0.7 lets the single cell take the row's spare width.
        txtTest.setLayoutParams(new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
                (float) 0.7));
        if (style.equalsIgnoreCase("extra")) {
            txtTest.setTextColor(txtTest.getResources().getColor(R.color.darkgrey));
        } else {
            txtTest.setTextColor(txtTest.getResources().getColor(R.color.textcolor));
        }
        TableRow tr_d = new TableRow(context);
        tr_d.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        tr_d.addView(txtTest);
        return tr_d;
    }

    /**
     * Builds a two-cell key/value row in which only the value cell carries a weight, so the value
     * takes the spare width. Errors are logged and the row is returned anyway. For example, a null
     * style throws at the first equalsIgnoreCase, before any addView, so an empty row comes back.
     */
    public static TableRow GetTableRow(Context context, String keyname, String value, String style) {
        TextView txtTest_key = null;
        TextView txtTest_value = null;
        TableRow tr_d = new TableRow(context);
        try {
            txtTest_key = new TextView(context);
            txtTest_key.setText(keyname);
            txtTest_key.setGravity(Gravity.LEFT);
            txtTest_key.setPadding(4, 4, 4, 4);
            txtTest_key.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(context));
            txtTest_key.setLayoutParams(new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            if (style.equalsIgnoreCase("extra")) {
                txtTest_key.setTextColor(txtTest_key.getResources().getColor(R.color.darkgrey));
            } else {
                txtTest_key.setTextColor(txtTest_key.getResources().getColor(R.color.textcolor));
            }

            txtTest_value = new TextView(context);

            txtTest_value.setText(value);
            txtTest_value.setGravity(Gravity.LEFT);
            txtTest_value.setPadding(4, 4, 4, 4);
            txtTest_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(context));
            txtTest_value.setLayoutParams(new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.7));

            if (style.equalsIgnoreCase("extra")) {
                txtTest_value.setTextColor(txtTest_value.getResources().getColor(R.color.darkgrey));
            } else {
                txtTest_value.setTextColor(txtTest_value.getResources().getColor(R.color.textcolor));
            }
            // Both cells are added only after both are fully built, so a partial failure never
            // leaves half a row.
            tr_d.setLayoutParams(new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            tr_d.addView(txtTest_key);
            tr_d.addView(txtTest_value);
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "GetTableRow", ex);

        }
        return tr_d;
    }

    /**
     * Returns a separator view with a minimum height of 1 px and the gradientline drawable; the
     * view is returned even if styling fails.
     */
    public static View GetViewSep(Context context) {
        View view_sep = new View(context);
        try {
            view_sep.setMinimumHeight(1);

            view_sep.setBackgroundResource(R.drawable.gradientline);
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "GetViewSep", ex);
        }
        return view_sep;
    }

    /**
     * Same as GetViewSep, but with a flat background in the buttonend colour instead of the
     * gradient drawable.
     */
    public static View GetViewSepGrey(Context context) {
        View view_sep = new View(context);
        try {
            view_sep.setMinimumHeight(1);
            view_sep.setBackgroundColor(view_sep.getResources().getColor(R.color.buttonend));
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "GetViewSepGrey", ex);
        }
        return view_sep;
    }

    /**
     * Builds a standalone weighted cell that is vertically centred in a row; style "extra" gives
     * lightgrey here, unlike the darkgrey used by the table-row builders.
     */
    public static TextView GetTextView(Context context, String str, String style) {
        TextView txtTest = new TextView(context);
        txtTest.setText(str);
        txtTest.setGravity(Gravity.LEFT);
        txtTest.setPadding(4, 4, 4, 4);
        txtTest.setTextSize(TypedValue.COMPLEX_UNIT_PX, Text.getFontSize_normal(context));
        TableRow.LayoutParams rp_address = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, (float) 0.7);
        rp_address.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        txtTest.setLayoutParams(rp_address);
        if (style.equalsIgnoreCase("extra")) {
            txtTest.setTextColor(txtTest.getResources().getColor(R.color.lightgrey));
        } else {
            txtTest.setTextColor(txtTest.getResources().getColor(R.color.textcolor));
        }
        return txtTest;
    }

    /**
     * Multiplies dp by the display density and adds 0.5 before the int cast to round to the
     * nearest pixel; for example, 32 dp at density 1.5 gives 48.5, which becomes 48. Without a
     * context or resources, dp is simply truncated.
     */
    public static int dpToPx(float dp, Context context) {
        int ret = (int) dp;
        try {
            if (context != null && context.getResources() != null)
                ret = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "dpToPx", ex);
        }
        return ret;
    }

    /**
     * Back-control modes read by both title bar methods; title_backmode is a mutable static shared
     * by all activities in the process and starts in button mode.
     */
    public static final int title_back_button = 1;
    public static final int title_back_image = 2;
    public static int title_backmode = title_back_button;

    /**
     * Returns true only when Utils.GetScreenConfig reports a value above SCREENLAYOUT_SIZE_LARGE;
     * small, normal and large screens, as well as any exception, give false.
     */
    public static boolean UseFragments(Context context, Activity act) {
        try {
            // Together these two checks reject every value up to and including LARGE.
            if (Utils.GetScreenConfig(context) < Configuration.SCREENLAYOUT_SIZE_LARGE)
                return false;
            if (Utils.GetScreenConfig(context) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                return false;

            return true;
        } catch (Exception ex) {
            Utils.LogError(TAG,
                    "UseFragments", ex);
            return false;
        }
    }

}
