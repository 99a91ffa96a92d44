package com.norledex.mdm.presentation.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norledex.mdm.util.Utils;

/**
 * Shows the camera preview for ActivityScan, in portrait, and hands each frame to its preview
 * callback. The camera may be null (none could be opened); the view then stays blank. The camera is
 * released by ActivityScan, not here.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = "CameraPreview";
	private final Camera mCamera;
	private final Camera.PreviewCallback mPreviewCallback;
	private final Camera.AutoFocusCallback mAutoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb)
	{
		super(context);
		mCamera = camera;
		mPreviewCallback = previewCb;
		mAutoFocusCallback = autoFocusCb;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		startPreview(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (holder.getSurface() == null)
			return;
		startPreview(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	private void startPreview(SurfaceHolder holder)
	{
		if (mCamera == null)
			return;
		try
		{
			mCamera.stopPreview();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			// The first focus; ActivityScan's callback schedules the next ones.
			if (mCamera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
				mCamera.autoFocus(mAutoFocusCallback);
		} catch (Exception ex)
		{
			Utils.LogError(TAG, "startPreview", ex);
		}
	}
}
