package com.norledex.mdm;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public class ActivityMain extends FragmentActivity
{
    public final static String	TAG							= "ActivityMain";
    /**
     * These static view fields are never assigned in this class, so readers must handle null until
     * other code sets them.
     */
    public static TextView Main_txtTitle;
    public static LinearLayout Main_linearTitleBack;
    public static LinearLayout Main_linearOptions2;
    public static LinearLayout Main_linearOptions3;
    public static LinearLayout Main_linearOptions4;
    public static Button 	Main_btnOptions2;
    public static Button 	Main_btnOptions3;
    public static Button 	Main_btnOptions4;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
