package com.norledex.mdm.presentation.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norledex.mdm.R;
import com.norledex.mdm.presentation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The QR scanner opened from the first-run screen, fed camera frames: a blank frame gives nothing,
 * a frame holding a QR code opens its text.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityScanTest {

	@Test
	public void qrFrameOpensItsText() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		first.findViewById(R.id.btnScan).performClick();
		Intent scanIntent = shadowOf(first).getNextStartedActivity();
		ActivityScan scan = Robolectric.buildActivity(ActivityScan.class, scanIntent).setup().get();

		// the system creates the preview's surface, then the camera delivers frames
		CameraPreview preview = (CameraPreview) ((FrameLayout) scan.findViewById(R.id.cameraPreview)).getChildAt(0);
		preview.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getStaticField(ActivityScan.class, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertNull(shadowOf(scan).getNextStartedActivity());

		String strCommand = "http://127.0.0.1/enroll?ac=ACME";
		BitMatrix qr = new QRCodeWriter().encode(strCommand, BarcodeFormat.QR_CODE, 200, 200);
		for (int y = 0; y < qr.getHeight(); y++)
			for (int x = 0; x < qr.getWidth(); x++)
				frame[(y + 20) * size.width + x + 20] = qr.get(x, y) ? 0 : (byte) 255;
		shadowOf(camera).invokePreviewCallback(frame);

		Intent opened = shadowOf(scan).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(strCommand, opened.getDataString());
	}
}
