package com.norledex.mdm.presentation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norledex.mdm.R;
import com.norledex.mdm.util.Utils;

/**
 * Full-screen terms screen. The body comes from onCreateView, while onCreateDialog only supplies a
 * full-screen window to host it.
 */
public class FragmentTermsDialog extends DialogFragment {

    public static final String TAG = "FragmentTermsDialog";

    /**
     * Each button fires exactly one of these, before the dialog is dismissed.
     */
    public interface FragmentTermsDialogListener {
        public void onTermsAccepted(DialogFragment dialog);
        public void onTermsDeclined(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    FragmentTermsDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the FragmentTermsDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the FragmentTermsDialogListener so we can send events to the host
            mListener = (FragmentTermsDialogListener) activity;
        } catch (ClassCastException e) {
            // The Activity doesn't implement the interface, throw exception
            Utils.Log(TAG, "ClassCastException "+e.getMessage());
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentTermsDialogListener");
        }
    }

    /**
     * msg is parsed as HTML when the view is created.
     */
    public static FragmentTermsDialog newInstance(String msg) {
        FragmentTermsDialog f = new FragmentTermsDialog();
        // Supply Terms as an argument.
        Bundle args = new Bundle();
        args.putString("msg", msg);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setRetainInstance(true);



    }

    // Provide custom layout with Html inline text
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.layoutterms, container, false);
        String msg = getArguments().getString("msg");

        // Linkify removes the existing URLSpans before adding its own. Links from HTML anchors
        // whose text isn't itself a URL, email or phone number are lost.
        SpannableString spanTerms = new SpannableString(Html.fromHtml(msg));
        Linkify.addLinks(spanTerms, Linkify.ALL);

        Utils.Log(TAG, "Terms msg = "+msg);
        Utils.Log(TAG, "Terms strSpan = "+spanTerms);
        //Pasar el texto al txtView
        TextView txtTerms = (TextView) v.findViewById(R.id.txtTerms);
        txtTerms.setText(spanTerms);

        // El boton Accept es presionado
        Button btnAccept = (Button) v.findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the accept event back to the host activity
                mListener.onTermsAccepted(FragmentTermsDialog.this);
                // Cerrar dialog
                FragmentTermsDialog.this.dismiss();
            }
        });


        // El boton Decline es presionado
        Button btnDecline = (Button) v.findViewById(R.id.btnDecline);
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the decline event back to the host activity
                mListener.onTermsDeclined(FragmentTermsDialog.this);
                // Cerrar dialog
                FragmentTermsDialog.this.dismiss();
            }
        });

        // Disable Search key - START
        FragmentTermsDialog.this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
            }
        });
        // Disable Search key - END


        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The theme and MATCH_PARENT window fill the screen. DialogFragment later replaces the
        // placeholder RelativeLayout with the view from onCreateView.
        Dialog dlg = new Dialog(getActivity(), R.style.TermsScreenTheme);
        dlg.setContentView(rl);
        dlg.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        return dlg; // para mostrar en full screen
    }

    @Override
    public void onDestroyView() {
        // Keeps the retained dialog from being dismissed when its view is torn down on rotation.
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
