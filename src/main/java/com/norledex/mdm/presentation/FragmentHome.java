/*
 * Shows the home tab: inflates the tabhome layout and lets CustomHome.loadHomeUI fill its
 * frameMain container. It refills that container on each configuration change and unbinds the
 * view's drawables in onDestroy.
 */
package com.norledex.mdm.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.presentation.ui.CustomHome;
import com.norledex.mdm.util.Utils;

public class FragmentHome extends Fragment {
    private static final String TAG = " FragmentHome ";
    private Context context;

    private View view = null;
    private View viewMain = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            Utils.Log(TAG, "onCreateView");

            context = getActivity();

            view = inflater.inflate(R.layout.tabhome, container, false);
            viewMain = view.findViewById(R.id.frameMain);

            CustomHome.loadHomeUI(context, viewMain, getActivity());

        } catch (Exception ex) {
            // Only the message is logged, and the view, possibly null, is still returned.
            Utils.Log(TAG, " onCreate. Err = " + ex.getMessage());
        }

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The container is looked up again and the home UI rebuilt before the superclass call.
        viewMain = view.findViewById(R.id.frameMain);
        CustomHome.loadHomeUI(context, viewMain, getActivity());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        UI.unbindDrawables(view);
        super.onDestroy();
    }


}
