/*
 * Plays a media file stored on the device inside a VideoView, using the title, content type and
 * file path taken from the fragment arguments or from saved state. onCreateView reads these
 * values, sets the action bar title, inflates the layout and then calls LoadMedia, which starts
 * playback only when the file exists. For content type 3, both playback completion and onPause go
 * to stopVideo, which pauses the video and shows a play image that restarts it when tapped.
 * onDestroy removes decrypted content files and clears the Context, which is held in a static
 * field shared by every instance.
 */
package com.norledex.mdm.presentation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.norledex.mdm.R;
import com.norledex.mdm.util.ContentUtils;
import com.norledex.mdm.util.Utils;

import java.io.File;

public class FragmentMediaViewer extends Fragment implements MediaPlayer.OnCompletionListener {

	static final String TAG = " FragmentMediaViewer ";
	/**
	 * Static, so every instance shares it; it is set in onCreateView, read by LoadMedia to build
	 * the MediaController, and cleared in onDestroy.
	 */
	private static Context context = null;
  
	private View view = null;
	private Fragment frag = null;
	private Activity act = null;
	private String mContentName = null;
	private String mMediaLocalFilePath = null;
	private MediaController mMediaController = null;
	private VideoView mVideoView = null;
	private ImageView mImageView = null;
	private int mContentType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			frag = this;
			context = getActivity();
			act = frag.getActivity();
			
			Utils.Log(TAG,TAG + "onCreate ");
			if (frag.getArguments() != null) {
				mContentName = Utils.cStr(frag.getArguments().getString("mediacontentname"));
				mContentType = Utils.cInt(frag.getArguments().getInt("mediacontenttype"));
				mMediaLocalFilePath = Utils.cStr(frag.getArguments().getString("medialocalfilepath"));
			}
			
			// This runs after the arguments branch, so on recreation the saved values replace the
			// values from the arguments.
			if (savedInstanceState != null) {
				mContentName = savedInstanceState.getString("mediacontentname");
				mContentType = savedInstanceState.getInt("mediacontenttype");
				mMediaLocalFilePath = savedInstanceState.getString("medialocalfilepath");
			}
			
			((AppCompatActivity)act).setTitle(mContentName);
			view = inflater.inflate(R.layout.tabmediaviewer, container, false);
		  ((AppCompatActivity)act).getSupportActionBar().setTitle(mContentName);

			mVideoView = (VideoView) view.findViewById(R.id.video_view);
			mImageView = (ImageView) view.findViewById(R.id.image_view);
			
			// Type 2 keeps the image view visible over a white video background; other types hide
			// it until stopVideo shows it again.
			if(mContentType == 2){
				mImageView.setVisibility(View.VISIBLE);
				mVideoView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else
				mImageView.setVisibility(View.GONE);
			
			// Runs last because it needs mVideoView, which is only available after the layout is
			// inflated.
			LoadMedia();
		}
		catch (Exception e) {
			Utils.LogError(TAG,"onCreate", e);
		}
		return view;
	}
	

	private void LoadMedia(){
		try {
		  // A null path throws here, and the catch below only logs it; an empty path skips
		  // playback silently.
		  if (!mMediaLocalFilePath.equals("")) {
				File file = new File(mMediaLocalFilePath);
				Utils.Log(TAG, " Media file exists = " + file.exists());
				if (file.exists()) {
					mMediaController = new MediaController(context);
					mMediaController.setMediaPlayer(mVideoView);
					mVideoView.setMediaController(mMediaController);
					mVideoView.setVideoURI(Uri.parse(mMediaLocalFilePath));
					mVideoView.requestFocus();
					mVideoView.start();
					
					// Only type 3 gets the completion callback, so only that type falls back to
					// the play overlay when playback ends.
					if(mContentType == 3)
						mVideoView.setOnCompletionListener(this);
				}
	  	}
		}
		catch (Exception e) {
			Utils.LogError(TAG,"LoadMedia", e);
		}
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		  // These keys match the ones the restore branch in onCreateView reads.
		  super.onSaveInstanceState(outState);
		  outState.putString("mediacontentname", mContentName);
		  outState.putInt("mediacontenttype", mContentType);
		  outState.putString("medialocalfilepath", mMediaLocalFilePath);
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  // Decrypted content files are removed whenever this fragment is destroyed, not only after
	  // playback, but not when it is recreated for a configuration change.
	  if (getActivity() == null || !getActivity().isChangingConfigurations())
	  	ContentUtils.deleteDecryptedContentFiles("alldec");
	  if(mVideoView != null)
	  	mVideoView = null;
	  // Clears the static Context that all instances share.
	  context = null;
	}
	
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopVideo();
	}
	
  @Override
  public void onPause() {
  	Utils.Log(TAG,"onPause");
    // For type 3 this pauses and shows the overlay before the fragment pauses; for other types
    // stopVideo does nothing.
    stopVideo();
  	super.onPause();
  }

  @Override
  public void onResume() {
  	Utils.Log(TAG,"onResume");
  	super.onResume();
  }

  // Shows a play overlay over the video; tapping it restarts playback.
  private void stopVideo(){
    if(mContentType == 3){
    	mVideoView.pause();
    	mImageView.setVisibility(View.VISIBLE);
    	mImageView.setImageDrawable(getResources().getDrawable(R.drawable.playvideo));
    	mVideoView.setBackgroundColor(getResources().getColor(R.color.white));
    	mImageView.setOnClickListener(new View.OnClickListener() {
    	  @Override
    	  public void onClick(View v) {
    	      // The tap undoes stopVideo: playback resumes, the white background becomes
    	      // transparent and the overlay is hidden.
    	      mVideoView.start();
    	      mVideoView.setBackgroundColor(Color.TRANSPARENT);
    	      mImageView.setVisibility(View.GONE);
    	  }
    	});
    }
  }
	

}
