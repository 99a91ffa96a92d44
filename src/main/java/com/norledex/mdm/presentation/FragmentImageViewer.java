/*
 * Shows one local image file in an ImageView, titled with the content name. The name and path come
 * from the fragment arguments, or from saved state after recreation, and onSaveInstanceState
 * writes them back under the same keys. LoadImage decodes the file once, in onCreateView.
 * onDestroy unbinds the drawables and, unless the activity is only changing configuration, deletes
 * decrypted content files.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norledex.mdm.R;
import com.norledex.mdm.UI;
import com.norledex.mdm.util.ContentUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

public class FragmentImageViewer extends Fragment {
    static final String TAG = " FragmentImageViewer ";

    private View view = null;
    private Fragment frag = null;
    private Activity act = null;

    private String mContentName = null;
    private String mMediaLocalFilePath = null;
    private ImageView mImageView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            frag = this;
            act = getActivity();

            Utils.Log(TAG, " FragmentImageViewer onCreate ");

            if (frag.getArguments() != null) {
                Utils.Log(TAG, " onCreateView getArguments = " + Utils.cStr(frag.getArguments().toString()));

                mContentName = Utils.cStr(frag.getArguments().getString("mediacontentname"));
                mMediaLocalFilePath = Utils.cStr(frag.getArguments().getString("medialocalfilepath"));
            }

            // Saved values win over the arguments and are read without cStr, so a missing key
            // leaves the field null.
            if (savedInstanceState != null) {
                Utils.Log(TAG, " onCreateView savedInstanceState = " + Utils.cStr(savedInstanceState.toString()));

                mContentName = savedInstanceState.getString("mediacontentname");
                mMediaLocalFilePath = savedInstanceState.getString("medialocalfilepath");
            }

            ((AppCompatActivity) act).setTitle(mContentName);

            view = inflater.inflate(R.layout.tabimageviewer, container, false);

            ((AppCompatActivity) act).getSupportActionBar().setTitle(mContentName);

            mImageView = (ImageView) view.findViewById(R.id.image_view);

            LoadImage();

        } catch (Exception ex) {
            Utils.LogError(TAG, "onCreate", ex);
        }

        return view;
    }

    /**
     * An empty path or a missing file leaves the ImageView empty, with no alert.
     * mMediaLocalFilePath must not be null here, since equals is called on it.
     */
    private void LoadImage() {

        if (!mMediaLocalFilePath.equals("")) {

            // Verify if file exists
            File f = new File(mMediaLocalFilePath);
            Utils.Log(TAG, " Media file exists = " + f.exists());

            if (f.exists()) {

                try {
                    // Decode the bitmap
                    Bitmap bm = BitmapFactory.decodeFile(mMediaLocalFilePath);
                    mImageView.setImageBitmap(bm);
                } catch (OutOfMemoryError er) {
                    // Decoding the whole file at full size can run out of memory for large images;
                    // the error is caught and logged, so the fragment still shows, just without
                    // the image.
                    Utils.LogError(TAG, "LoadImage OutOfMemoryError", er);
                } catch (Exception ex) {
                    Utils.LogError(TAG, "LoadImage", ex);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mediacontentname", mContentName);
        outState.putString("medialocalfilepath", mMediaLocalFilePath);
    }

    @Override
    public void onDestroy() {
        UI.unbindDrawables(view);
        // Decrypted content files are deleted when the viewer is destroyed (but not when it is
        // recreated for a configuration change), so they stay on storage only while it is open.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            ContentUtils.deleteDecryptedContentFiles("alldec");
        }
        super.onDestroy();
    }
}
