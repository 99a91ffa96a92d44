/*
 * Scans QR codes with the back-facing camera by passing preview frames to the ZBar scanner, then
 * opens the decoded text as a URI through ACTION_VIEW. onCreate opens the camera, configures the
 * scanner and adds a CameraPreview to the layout; previewCb scans each frame and, on a hit, stops
 * the preview and passes every decoded symbol to HandleUrl. Autofocus repeats itself: each focus
 * result schedules doAutoFocus, which focuses again while previewing is true. If no back camera
 * opens or setup throws, ZXingFallback starts an external ZXing scan whose answer arrives in
 * onActivityResult. The camera is kept in a static field, released on pause and reopened on
 * resume.
 */
package com.norledex.mdm.presentation.qrcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import com.norledex.mdm.R;
import com.norledex.mdm.presentation.msg.MsgHelper;
import com.norledex.mdm.util.Utils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ActivityScan extends Activity
{
	public static final String TAG = "ActivityScan";
	/**
	 * Holds the most recently created instance; it is assigned first in onCreate, before any setup
	 * that might fail.
	 */
	public static ActivityScan ScanInstance;
	private ImageScanner scanner;
	/**
	 * Gates the autofocus loop; releaseCamera and a successful scan set it false so doAutoFocus
	 * stops asking for focus.
	 */
	private boolean previewing = true;
	/**
	 * Set when getCameraInstance finds no usable camera or when setup throws; either case switches
	 * to the ZXing scan.
	 */
	private boolean zbarfailed = false;
	private CameraPreview mPreview;
	private static Camera mCamera;
	private Handler autoFocusHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		ScanInstance = ActivityScan.this;
		super.onCreate(savedInstanceState);

		if (zbarfailed)
		{
			ZXingFallback();
			return;
		}

		try
		{
			setContentView(R.layout.scan);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			autoFocusHandler = new Handler();

			mCamera = getCameraInstance();
			// getCameraInstance returns null and sets the flag when nothing opens, so this check
			// stops before a scanner and preview are built on a null camera.
			if (zbarfailed)
			{
				ZXingFallback();
				return;
			}

			scanner = new ImageScanner();
			// Density 3 makes ZBar scan every third pixel column and row of a frame, trading some
			// sensitivity for speed; symbol type 0 applies the setting to all code types.
			scanner.setConfig(0, Config.X_DENSITY, 3);
			scanner.setConfig(0, Config.Y_DENSITY, 3);

			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			preview.addView(mPreview);
		} catch (Exception ex)
		{
			zbarfailed = true;
			ZXingFallback();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Releasing on pause lets other apps open the camera. The camera is static, so a later
		// instance reopens it in onCreate, and a resumed instance reopens it in onResume.
		releaseCamera();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebuilds only when onPause released the camera and onCreate had finished the ZBar path;
		// on the fallback path mPreview stays null, so nothing is reopened.
		if (mCamera == null && mPreview != null)
		{
			mCamera = getCameraInstance();
			if (mCamera == null)
			{
				return;
			}
			// releaseCamera cleared this flag, so it is set again to let the autofocus loop run.
			previewing = true;
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			// The old preview was built around the released camera, so it is replaced by one bound
			// to the new instance.
			preview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
		}
	}

	/**
	 * Checks camera ids in order, skipping all but back-facing ones, and opens the first that does
	 * not throw, logging each failure and trying the next; with id 0 front and id 1 back it opens
	 * 1. Returns null and sets zbarfailed when none opens.
	 */
	public Camera getCameraInstance()
	{
		Camera c = null;

		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras();
			i++)
		{
			Camera.getCameraInfo(i, info);
			if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK)
				continue;
			try
			{
				c = Camera.open(i);
				break;
			} catch (Exception e)
			{
				Utils.LogError(TAG, "Camera failed to open: " + e.getLocalizedMessage(), e);
			}
		}

		if (c == null)
		{
			Utils.Log(TAG, "Unable to find any usable camera");
			zbarfailed = true;
		}

		return c;
	}

	//Must close out the camera when leaving the scan screen!
	private void releaseCamera()
	{
		if (mCamera != null)
		{
			previewing = false;
			// Clearing the callback first keeps previewCb from being called with a released
			// camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback()
	{
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			try
			{
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();

				// "Y800" tells ZBar to read the buffer as 8-bit grayscale of the preview size, one
				// byte per pixel.
				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);

				int result = scanner.scanImage(barcode);

				// A nonzero result means ZBar decoded at least one symbol.
				if (result != 0)
				{
					// Stopping frames and the focus loop first keeps the same code from being
					// opened again by later frames; each symbol in the set still starts its own
					// activity.
					previewing = false;
					mCamera.setPreviewCallback(null);
					mCamera.stopPreview();

					SymbolSet syms = scanner.getResults();
					for (Symbol sym : syms)
					{
						HandleUrl(sym.getData());
					}
				}
			} catch (Exception e)
			{
				Utils.LogError(TAG, "Failed to get QR code data: " + e.getLocalizedMessage(), e);
			}
		}
	};

	/**
	 * Runs 1000 ms after each focus result, successful or not, and asks for focus again; the loop
	 * ends once previewing is false when it runs.
	 */
	private Runnable doAutoFocus = new Runnable()
	{
		public void run()
		{
			if (previewing)
			{
				mCamera.autoFocus(autoFocusCB);
			}
		}
	};
	
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback()
	{
		public void onAutoFocus(boolean success, Camera camera)
		{
			
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Asks an installed ZXing scanner for a QR scan with request code 1; if no app answers the
	 * intent, its store page is opened instead.
	 */
	private void ZXingFallback()
	{
		try
		{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE"); 
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException ex)
		{
			Utils.LogError(TAG, "ZBar failed, falling back to ZXing: " + ex.getLocalizedMessage(), ex);

			Uri marketUri = Uri.parse("market://details?id=com.google.zxing.client.android");
			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
		} catch (Exception ex)
		{
			Utils.LogError(TAG, "Unknown error in QR scanner: " + ex.getLocalizedMessage(), ex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 1, the ZXing scan, is handled; a cancel shows an alert and success
		// reads the SCAN_RESULT extra.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_CANCELED)
			{
				MsgHelper.showCustomErrorAlert(this, "QR Code scanning canceled");
			} else if (resultCode == RESULT_OK)
			{
				HandleUrl(intent.getStringExtra("SCAN_RESULT"));
			}
		}
	}

	/**
	 * Whatever app handles the scanned URI's scheme receives it; if nothing resolves it,
	 * startActivity throws and the alert is shown.
	 */
	private void HandleUrl(String url)
	{
		try
		{
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browser);
		} catch (Exception ex)
		{
			MsgHelper.showCustomErrorAlert(this, "Unable to resolve enrollment command");
		}
	}
}
