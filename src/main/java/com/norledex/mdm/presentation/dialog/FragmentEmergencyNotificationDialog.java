/*
 * Shows an emergency notice as a non-cancellable alert with one OK button, filling a custom layout
 * with the message, sender and sent-time texts. newInstance packs five strings into the fragment
 * arguments, and onCreateDialog reads them back when the dialog is built. When OK is pressed, the
 * order id is handed to the host activity through the listener captured in onAttach. The fragment
 * is retained across configuration changes, and onDestroyView keeps the dialog from being
 * dismissed while its view is torn down.
 */
package com.norledex.mdm.presentation.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.R;
import com.norledex.mdm.util.Utils;

public class FragmentEmergencyNotificationDialog extends DialogFragment
{
    public static final String TAG = "FragmentEmergencyNotificationDialog";


    /**
     * The host activity must implement this; urlID receives the "orderid" argument unchanged, so
     * it can be null if the caller passed null.
     */
    public interface FragmentEmergencyNotificationListener {
        public void onEmergencyNotificationClick(DialogFragment dialog, String urlID);
    }

    // Use this instance of the interface to deliver action events
    FragmentEmergencyNotificationListener mListener;

    // Override the Fragment.onAttach() method to instantiate the FragmentEmergencyNotificationListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the FragmentEmergencyNotificationListener so we can send events to the host
            mListener = (FragmentEmergencyNotificationListener) activity;
        } catch (ClassCastException e) {
            // The Activity doesn't implement the interface, throw exception
            Utils.Log(TAG, "ClassCastException "+e.getMessage());
            // Rethrowing with the host's name fails the attach at once, instead of failing later
            // with a null listener on the first OK click.
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentEmergencyNotificationListener");
        }
    }

    /**
     * Values are stored as arguments so the framework can restore them if it recreates the
     * fragment; nothing is checked here, and null or empty strings are accepted.
     */
    public static FragmentEmergencyNotificationDialog newInstance(String title, String strMessage, String strFrom, String strSent, String strOrderId) {
        FragmentEmergencyNotificationDialog f = new FragmentEmergencyNotificationDialog();
        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", strMessage);
        args.putString("from", strFrom);
        args.putString("sent", strSent);
        args.putString("orderid", strOrderId);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // A retained fragment keeps its arguments across rotation; onAttach runs again with the
        // new activity and rebinds mListener to it.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        final String msg = getArguments().getString("msg");
        final String from = getArguments().getString("from");
        final String sent = getArguments().getString("sent");
        final String orderid = getArguments().getString("orderid");



        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppBaseTheme));

        // Disable Search key
        alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the first Search key event (repeat count 0); repeats and every
                // other key return false and are handled normally.
                return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
            }
        });

        alertBuilder.setCancelable(false);
        alertBuilder.setIcon(R.drawable.amtellogosmall);


        // Inflating with a null parent ignores the layout params of the layout's root; the
        // builder's content area sizes the view instead.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflar el dialog con un custom view
        View dialogView = inflater.inflate(R.layout.layoutemergencynotification, null);

        // Configurar el dialog con un custom view
        alertBuilder.setView(dialogView);

        // seteo strings en sus repectivos controles
        TextView txtMsg = (TextView) dialogView.findViewById(R.id.txtMessage);
        // A null or empty value leaves the layout's default text in place; for example, from = ""
        // keeps whatever txtFrom already shows.
        if (msg != null && !msg.equals(""))
            txtMsg.setText(msg);

        TextView txtFrom = (TextView) dialogView.findViewById(R.id.txtFrom);
        if (from != null && !from.equals(""))
            txtFrom.setText(from);

        TextView txtSent = (TextView) dialogView.findViewById(R.id.txtSent);
        if (sent != null && !sent.equals(""))
            txtSent.setText(sent);

        if (title != null && !title.equals(""))
            alertBuilder.setTitle(title);

        // Crerar el dialog
        AlertDialog alertDialog = alertBuilder.create();

        // This works together with the builder's setCancelable(false), so neither the back key nor
        // a touch outside the dialog closes it.
        alertDialog.setCanceledOnTouchOutside(false);

        String positiveButtonText = getResources().getString(R.string.ok);

        // The button is added to the built dialog before it is shown; AlertDialog closes itself
        // after the click, so the listener only has to report orderid.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Send the positive button event back to the host activity
                mListener.onEmergencyNotificationClick(FragmentEmergencyNotificationDialog.this, orderid);
            }
        });

        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the dialog's teardown during a configuration change
        // from dismissing the retained fragment, so the dialog shows again afterwards.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

}
